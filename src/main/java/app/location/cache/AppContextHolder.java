package app.location.cache;

import android.content.Context;

public class AppContextHolder {
	private static AppContextHolder instance;

	/**
	 * Returns null until an instance exists.
	 */
	protected static Context getContext() {
		if (instance != null) {
			return instance.context;
		}
		return null;
	}

	private Context context;
}
