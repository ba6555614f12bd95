/*
 * LogPrinter that writes to Android's Log and turns debug arguments into JSON with the shared
 * Gson.
 */
package app.log;

import android.util.Log;

import app.json.JsonRegistry;

class AndroidLogger implements LogPrinter {
	@Override
	public void debug( String tag, Object... msgs) {
		if (msgs == null) {
			Log.d(tag, "null");
		} else {
			// The whole varargs array becomes one JSON array, so ("a", 2) logs ["a",2].
			Log.d(tag, JsonRegistry.getInstance().getRegistry().toJson(msgs ));
		}
	}

	@Override
	public void error( String tag, String msg, Throwable t) {
		Log.e(  tag, msg, t);
	}

	@Override
	public void warn( String tag, String msg, Throwable t) {
		Log.w(  tag, msg, t);
	}
}
