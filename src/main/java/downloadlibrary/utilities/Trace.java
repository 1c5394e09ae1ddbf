/*
 * Sends debug and error messages to the Android log under one fixed tag; a compile-time DEBUG
 * constant, set to true, gates every call.
 */
package downloadlibrary.utilities;

import android.util.Log;

public class Trace {
    public static final String TAG="ku6";
    private static final boolean DEBUG = true;


    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }
}
