/*
 * Static logging front that forwards each call to an AndroidLogger delegate but drops every call
 * until enable() is called; nothing turns it off again.
 */
package app.log;

public class DebugLog {

	private static LogPrinter delegate = new AndroidLogger();
	private static boolean enabled;

	public static void enable() {
		enabled = true;
	}

	public static void warn( String tag, String msg, Throwable t) {
		if (enabled && delegate != null)
			delegate.warn(tag, msg, t);
	}

	public static void debug(String tag, Object... msgs) {
		if (enabled && delegate != null)
			delegate.debug(tag, msgs);
	}

	public static void error(String tag, String msg, Throwable t) {
		if (enabled && delegate != null)
			delegate.error( tag, msg, t);
	}

	/**
	 * Short alias for debug, as e is for error.
	 */
	public static void d(String tag, Object... msgs) {
		debug(tag, msgs);
	}

	public static void e(String tag, String msg, Throwable t) {
		error(tag, msg, t);
	}
}
