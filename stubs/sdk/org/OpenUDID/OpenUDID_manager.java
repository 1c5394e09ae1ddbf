// Stands in for OpenUDID's OpenUDID_manager (not served): the device id is a random id made once and
// kept in the app's preferences.
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager {
    private static String sOpenUDID;

    public static void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        sOpenUDID = prefs.getString("openudid", null);
        if (sOpenUDID == null) {
            sOpenUDID = UUID.randomUUID().toString().replace("-", "");
            // Stays local to this app, unlike OpenUDID, which asks other installed apps for a
            // shared id.
            prefs.edit().putString("openudid", sOpenUDID).commit();
        }
    }

    public static String getOpenUDID() {
        return sOpenUDID;
    }
}
