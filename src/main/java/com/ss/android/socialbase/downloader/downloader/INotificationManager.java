package com.ss.android.socialbase.downloader.downloader;

/**
 * The notification side of the engine that the component manager hands out.
 */
public interface INotificationManager {
}
