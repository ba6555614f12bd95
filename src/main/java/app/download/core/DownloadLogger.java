/*
 * Sends download error reports to ExceptionReporter's monitor as JSON holding a message and a
 * stack trace, using code 1 for throwables, 2 for warnings and 3 for failures. A report is skipped
 * unless the enable_monitor setting is 1, which is its default. When rethrow is set and the app is
 * debuggable, the problem is thrown as a WrappedException before anything is reported. One shared
 * instance also implements ErrorListener.
 */
package app.download.core;

import android.text.TextUtils;
import android.util.Log;

import app.error.ErrorListener;
import app.download.controller.ExceptionReporter;

import org.json.JSONObject;

public class DownloadLogger implements ErrorListener {
    /**
     * Listener errors always take the rethrow path, so a debuggable build with monitoring on
     * throws them instead of reporting them.
     */
    @Override
    public void onError(Throwable th, String message) {
        reportThrowable(true, th, message);
    }

    /**
     * The holder class is initialized on first access, so the single instance is created once and
     * lazily.
     */
    public static DownloadLogger getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void reportWarning(boolean rethrow, String message) {
        if (isMonitorDisabled()) {
            return;
        }
        if (rethrow) {
            rethrowIfEnabled(new RuntimeException(message));
        }
        JSONObject json = new JSONObject();
        AdConfigUtils.putJsonOpt(json, "msg", message);
        // A fresh Throwable records the caller's stack, since warnings carry no exception of their
        // own.
        AdConfigUtils.putJsonOpt(json, "stack", getStackTrace(new Throwable()));
        ExceptionReporter.getMonitor().report("service_ttdownloader", 2, json);
    }

    public void logFailure(String message) {
        reportFailure(true, message);
    }

    public void reportFailure(boolean rethrow, String message) {
        if (isMonitorDisabled()) {
            return;
        }
        if (rethrow) {
            rethrowIfEnabled(new RuntimeException(message));
        }
        JSONObject json = new JSONObject();
        AdConfigUtils.putJsonOpt(json, "msg", message);
        AdConfigUtils.putJsonOpt(json, "stack", getStackTrace(new Throwable()));
        ExceptionReporter.getMonitor().report("service_ttdownloader", 3, json);
    }

    public void logWarning(String message) {
        reportWarning(true, message);
    }

    /** A warning that is never rethrown. */
    public void logInfo(String message) {
        reportWarning(false, message);
    }

    /** A failure that is never rethrown. */
    public void logError(String message) {
        reportFailure(false, message);
    }

    /** A warning, rethrown in debuggable builds when rethrow is set. */
    public void logCheck(boolean rethrow, String message) {
        reportWarning(rethrow, message);
    }

    public void reportThrowable(boolean rethrow, Throwable th, String message) {
        if (isMonitorDisabled()) {
            return;
        }
        // A null throwable is replaced so that both the rethrow and the stack trace have something
        // to use.
        if (th == null) {
            th = new Throwable();
        }
        if (rethrow) {
            rethrowIfEnabled(th);
        }
        JSONObject json = new JSONObject();
        // An empty or null message falls back to the throwable's own message, which may itself be
        // null.
        if (TextUtils.isEmpty(message)) {
            message = th.getMessage();
        }
        AdConfigUtils.putJsonOpt(json, "msg", message);
        AdConfigUtils.putJsonOpt(json, "stack", Log.getStackTraceString(th));
        ExceptionReporter.getMonitor().report("service_ttdownloader", 1, json);
    }

    private void rethrowIfEnabled(Throwable th) {
        if (com.ss.android.socialbase.appdownloader.AppInstallUtils.isDebuggable(ExceptionReporter.getAppContext())) {
            throw new WrappedException(th);
        }
    }

    /**
     * Any value other than 1 turns off all reporting, and a missing key counts as 1.
     */
    private boolean isMonitorDisabled() {
        return ExceptionReporter.getSettings().optInt("enable_monitor", 1) != 1;
    }

    private static class InstanceHolder {
        private static DownloadLogger INSTANCE = new DownloadLogger();
    }

    /**
     * Returns null instead of failing if formatting the trace throws.
     */
    public static String getStackTrace(Throwable th) {
        try {
            return Log.getStackTraceString(th);
        } catch (Exception e) {
            return null;
        }
    }
}
