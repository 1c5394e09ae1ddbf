/*
 * Reads the platform API level and release name once, during class initialization, into SDK and
 * RELEASE_VERSION.
 */
package com.ku6.duanku.util;

import android.os.Build;

public class Version {
  public static final int SDK = get();

  private static int get() {
    int result;
    Class<Build.VERSION> clazz = Build.VERSION.class;
    try {
      // Reads SDK_INT reflectively. When that field is absent, the older string Build.VERSION.SDK
      // is parsed instead, and any other failure aborts class initialization.
      result = clazz.getField("SDK_INT").getInt(null);
    } catch (NoSuchFieldException e) {
      result = Integer.valueOf(Build.VERSION.SDK);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    return result;
  }
  
  public static final String RELEASE_VERSION = getVersion();
  private static String getVersion (){
  	return Build.VERSION.RELEASE;
  }
}
