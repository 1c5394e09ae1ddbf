// Stands in for Umeng analytics' MobclickAgent (served only as an AAR that reports to Umeng's servers):
// nothing is reported.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
