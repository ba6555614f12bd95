/*
 * Sets up, in sequence at process start, analytics with a log sink, the context holders, the ad
 * config, the download libraries, the download manager's dialog, permission and component
 * settings, and finally the ad module. All of this runs in onCreate, before any activity is
 * created.
 */
package com.tormeren.gameshell;

import adlib.sdk.ad.core.CLAd;
import analytics.core.Analytics;
import analytics.core.LogEventSink;
import app.ad.core.AdModule;
import app.download.controller.ExceptionReporter;
import app.download.core.DownloadManager;
import app.download.core.api.config.impl.DefaultDialogFactory;
import app.download.core.api.config.impl.DefaultPermissionHelper;
import app.location.cache.AppContextHolder;

import android.app.Application;

import com.ss.android.socialbase.appdownloader.AppDownloader;
import com.ss.android.socialbase.downloader.downloader.ComponentConfig;
import com.ss.android.socialbase.downloader.downloader.Downloader;

/**
 * The application: sets up at start what the screens and libraries expect to be ready.
 */
public class CustomApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Analytics.init(this, new LogEventSink());
        AppContextHolder.init(this);
        CLAd.config = new CLAd.Config(this);
        Downloader.init(this);
        AppDownloader.getInstance().initialize(this);
        // Each setup call receives the Application itself, so none of them keeps a reference to an
        // activity that could outlive its screen.
        ExceptionReporter.setAppContext(this);
        DownloadManager.getInstance().getDownloadConfigBuilder().setDialogFactory(new DefaultDialogFactory())
                .setPermissionHelper(new DefaultPermissionHelper()).setComponentConfig(new ComponentConfig(this)).execute();
        AdModule.Companion.init(this);
    }
}
