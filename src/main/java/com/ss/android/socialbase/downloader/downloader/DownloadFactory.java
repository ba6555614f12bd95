/*
 * Supplies the engine's default parts: a SqlDownloadCacheAidlWrapper as the storage engine, a
 * DefaultDownloadServiceHandler, and a RemoteDownloaderProxy as the download service.
 * Downloader.init installs it only when no creator is set yet.
 */
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.cache.SqlDownloadCacheAidlWrapper;
import com.ss.android.socialbase.downloader.impls.DefaultDownloadServiceHandler;
import com.ss.android.socialbase.downloader.impls.RemoteDownloaderProxy;

class DownloadFactory implements DownloadComponentManager.IndependentServiceCreator {

    @Override
    public DownloadEngine createEngine(DownloadComponentManager.IndependentServiceCreator.InitCallback callback) {
        SqlDownloadCacheAidlWrapper downloadCache = new SqlDownloadCacheAidlWrapper();
        // Each call builds a new wrapper and sets the init callback on it before returning it.
        downloadCache.setDownloadCallback(callback);
        return downloadCache;
    }

    @Override
    public DownloadServiceHandler createServiceHandler() {
        return new DefaultDownloadServiceHandler();
    }

    @Override
    public DownloadService createService() {
        return new RemoteDownloaderProxy();
    }
}
