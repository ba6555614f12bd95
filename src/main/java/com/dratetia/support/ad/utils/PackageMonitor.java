/*
 * Runs a callback each time the system broadcasts a newly added package. register attaches one
 * receiver per callback on the application context and keeps it in a map keyed by that callback.
 * unregister uses the same callback to find and detach the receiver.
 */
package com.dratetia.support.ad.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Hands the data string ("package:name") of each newly installed package to a callback.
 */
public final class PackageMonitor extends BroadcastReceiver {

    public static final Companion Companion = new Companion();

    private final Context context;
    private final Function1<? super String, Unit> callback;

    private PackageMonitor(Context context, Function1<? super String, Unit> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The callback gets the whole data string; callers that want the bare package name must
        // strip the scheme themselves.
        callback.invoke(intent.getDataString());
    }

    public static final class Companion {
        private final Map<Function1<? super String, Unit>, PackageMonitor> monitors = new ConcurrentHashMap<>();

        private Companion() {
        }

        public void register(Context context, Function1<? super String, Unit> callback) {
            // The application context is used, so the registration is not tied to the lifetime of
            // the caller's activity.
            PackageMonitor monitor = new PackageMonitor(context.getApplicationContext(), callback);
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // The package-added broadcast carries a "package:" data URI, and a filter without this
            // scheme would not match it.
            filter.addDataScheme("package");
            monitor.context.registerReceiver(monitor, filter);
            // A second register with the same callback replaces its map entry, and unregister then
            // removes only the receiver the map holds.
            monitors.put(callback, monitor);
        }

        public void unregister(Function1<? super String, Unit> callback) {
            PackageMonitor monitor = monitors.remove(callback);
            if (monitor != null) {
                monitor.context.unregisterReceiver(monitor);
            }
        }
    }
}
