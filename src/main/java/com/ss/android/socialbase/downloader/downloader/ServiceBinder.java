/*
 * Callback pair for a delivered service IBinder and for a dropped connection.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.os.IBinder;

public interface ServiceBinder {
    void onBindService(IBinder service);
    void onServiceDisconnected();
}
