package app.download.sdk.core;

import android.os.AsyncTask;

/**
 * Runs the layer's AsyncTasks on the shared thread pool, so they don't wait for each other.
 */
public class TaskExecutor {

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        // The shared pool instead of the default serial executor, which runs one task at a time.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
