package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.DownloadService;

/**
 * Hands out the download service: true asks for the one of the independent process, which
 * exists only when a creator for it is set; otherwise, and for false, the in-process one answers.
 */
public class DownloadServiceProvider {

    private static volatile DownloadService localService;
    private static volatile DownloadService independentService;

    public static DownloadService getService(boolean independent) {
        // Without multi-process support, a request for the independent service gets the local one.
        if (independent && DownloadComponentManager.supportMultiProc()) {
            if (independentService == null) {
                synchronized (DownloadServiceProvider.class) {
                    // Double-checked locking. Because the fields are volatile, other threads see
                    // the service only once it is fully built.
                    if (independentService == null) {
                        // The creator is asked once, on first use.
                        independentService = DownloadComponentManager.getIndependentServiceCreator().createService();
                    }
                }
            }
            return independentService;
        }
        if (localService == null) {
            synchronized (DownloadServiceProvider.class) {
                if (localService == null) {
                    localService = new DownloadProxyImpl();
                }
            }
        }
        return localService;
    }
}
