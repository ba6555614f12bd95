package com.tormeren.gameshell;

import adlib.sdk.ad.core.CLAd;
import analytics.core.Analytics;
import analytics.core.LogEventSink;
import app.ad.core.AdModule;
import app.location.cache.AppContextHolder;

import android.app.Application;

import com.ss.android.socialbase.appdownloader.AppDownloader;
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
        AdModule.Companion.init(this);
    }
}
