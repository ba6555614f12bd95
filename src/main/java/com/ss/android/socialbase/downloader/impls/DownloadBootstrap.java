/*
 * Keeps one bootstrap for each side, in-process and independent, and lets init start that side's
 * service from DownloadServiceProvider on its first call only.
 */
package com.ss.android.socialbase.downloader.impls;

/**
 * Starts the download service of one side, the independent process or this one, once.
 */
public class DownloadBootstrap {

    private static final DownloadBootstrap LOCAL = new DownloadBootstrap(false);
    private static final DownloadBootstrap INDEPENDENT = new DownloadBootstrap(true);

    private final boolean independent;
    private volatile boolean started;

    private DownloadBootstrap(boolean independent) {
        this.independent = independent;
    }

    public static DownloadBootstrap getInstance(boolean independent) {
        return independent ? INDEPENDENT : LOCAL;
    }

    public synchronized void init() {
        if (started) {
            return;
        }
        // Marked before startService runs; init is synchronized, so a concurrent second call waits
        // and then returns at the check above.
        started = true;
        DownloadServiceProvider.getService(independent).startService();
    }
}
