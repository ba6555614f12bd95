/*
 * Keeps the application context in a static holder, so code that is given no Context can still
 * fetch one once init has run.
 */
package app.location.cache;

import android.content.Context;

public class AppContextHolder {
	private static AppContextHolder instance;

	/**
	 * Keeps the application context; called once at start.
	 */
	public static void init(Context context) {
		AppContextHolder holder = new AppContextHolder();
		holder.context = context.getApplicationContext();
		instance = holder;
	}

	protected static Context getContext() {
		// Returns null until init has been called.
		if (instance != null) {
			return instance.context;
		}
		return null;
	}

	private Context context;
}
