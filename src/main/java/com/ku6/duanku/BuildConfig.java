package com.ku6.duanku;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ku6.duanku";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "APhoDuanku_Appchina_Ku6GOS0005";
  public static final int VERSION_CODE = 2000002;
  public static final String VERSION_NAME = "2.0.0";
}
