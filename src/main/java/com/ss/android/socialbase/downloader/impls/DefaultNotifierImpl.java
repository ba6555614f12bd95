package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.INotificationManager;

/**
 * The notification side used when the app sets none.
 */
public class DefaultNotifierImpl implements INotificationManager {
}
