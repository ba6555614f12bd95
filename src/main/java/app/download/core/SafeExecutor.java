/*
 * Runs small tasks and reports anything they throw through DownloadLogger, then either rethrows it
 * or returns null.
 */
package app.download.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class SafeExecutor {
    public static <T> T runSafely(Task<T> task) {
        return runOrLog(true, null, task);
    }

    // Errors are reported; they are rethrown when no message is given, otherwise null is returned.
    public static <T> T runOrLog(boolean rethrow, String message, @NonNull Task<T> task) {
        try {
            return task.call();
        } catch (Throwable th) {
            // A WrappedException is already the logger's own rethrow, so it passes up without a
            // second report.
            if (th instanceof WrappedException) {
                throw th;
            }
            // With rethrow set, this call may itself throw a WrappedException in a debuggable
            // build.
            DownloadLogger.getInstance().reportThrowable(rethrow, th, message);
            if (TextUtils.isEmpty(message)) {
                throw th;
            }
            return null;
        }
    }

    public static void runAsTask(Runnable runnable) {
        runSafely(new Task<Void>() {
            public Void call() {
                runnable.run();
                return null;
            }
        });
    }

    public interface Task<T> {
        T call();
    }
}
