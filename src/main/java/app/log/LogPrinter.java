/*
 * Output target that DebugLog forwards to, with debug, error and warning levels.
 */
package app.log;

public interface LogPrinter {
	void debug(String tag, Object... msgs);

	void error(String tag, String msg, Throwable t);

	void warn(String tag, String msg, Throwable t);
}
