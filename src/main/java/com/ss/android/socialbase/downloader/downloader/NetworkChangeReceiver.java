package com.ss.android.socialbase.downloader.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.network.monitor.TrafficSampler;

/**
 * Hears connectivity changes, so the traffic sampler counts the interface now in use.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read; every broadcast delivered here triggers a refresh.
        TrafficSampler.refreshUseTotalTraffic();
    }
}
