/*
 * Reads stored location values (city code, latitude, longitude, or any named key) from one
 * process-wide SecurePrefs store that is created lazily. Each location getter returns an empty
 * string when its key is absent.
 */
package app.location.cache;

import app.base.core.util.prefs.SecurePrefs;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationPrefs {
	private static volatile SecurePrefs prefs;

	public static String getCityCode(Context context) {
		return getPrefs(context).getString("pre_location_city_code", "");
	}

	public static String getLatitude(Context context) {
		return getPrefs(context).getString("pre_location_lat", "");
	}

	public static String getLongitude(Context context) {
		return getPrefs(context).getString("pre_location_lng", "");
	}

	public static String getString(Context context, String name, String def) {
		return getPrefs(context).getString(name, def);
	}


	/**
	 * Creates the shared store on first use with double-checked locking on the volatile field, so
	 * concurrent first calls build it only once.
	 */
	public static SharedPreferences getPrefs (Context context) {
		if (prefs == null) {
			synchronized (LocationPrefs.class) {
				// A null context falls back to the holder's application context, which needs
				// AppContextHolder.init to have run.
				if (context == null) {
					context = AppContextHolder.getContext();
				}
				if (prefs == null) {
					prefs = new SecurePrefs(context, "cl_location_secure_pref", "SECURE_PREF_PASSWORD_PLACEHOLDER");
				}
			}
		}
		return prefs;
	}
}
