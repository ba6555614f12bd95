/*
 * Provides one process-wide cached pool for pipeline work, which creates threads on demand and
 * reuses idle ones.
 */
package sdk.core.lib.common.util.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool for background pipeline work.
 */
public final class ThreadPools {

    private static final ExecutorService DEFAULT = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "pipeline-worker");
        // Daemon threads do not keep the JVM from exiting.
        thread.setDaemon(true);
        return thread;
    });

    private ThreadPools() {
    }

    public static Executor defaultExecutor() {
        return DEFAULT;
    }
}
