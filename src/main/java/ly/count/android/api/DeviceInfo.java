/*
 * Supplies the device fields for session requests: the OpenUDID identifier, and a metrics JSON
 * object with model, OS name and release, screen size and locale. The metrics are URL-encoded so
 * they can go straight into a query string.
 */
package ly.count.android.api;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.net.URLEncoder;
import java.util.Locale;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONObject;

/**
 * Device facts for the session requests: the OpenUDID and the metrics, URL-encoded JSON.
 */
class DeviceInfo {

	public static String getUDID() {
		return OpenUDID_manager.getOpenUDID();
	}

	public static String getMetrics(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		JSONObject json = new JSONObject();
		try {
			json.put("_device", Build.MODEL);
			json.put("_os", "Android");
			json.put("_os_version", Build.VERSION.RELEASE);
			// Pixel size written as width x height, for example "1080x1920".
			json.put("_resolution", metrics.widthPixels + "x" + metrics.heightPixels);
			json.put("_locale", Locale.getDefault().toString());
			return URLEncoder.encode(json.toString(), "UTF-8");
		} catch (Exception e) {
			// Any failure, including in encoding, gives an empty string instead of an exception.
			return "";
		}
	}
}
