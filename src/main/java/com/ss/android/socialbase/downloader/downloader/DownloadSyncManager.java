package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the ids of the tasks whose chunks are being copied to the independent download process.
 */
public class DownloadSyncManager {

    private static final DownloadSyncManager INSTANCE = new DownloadSyncManager();

    private final Set<Integer> syncingIds = new HashSet<>();

    /**
     * The context is ignored, and every caller gets the same single instance.
     */
    public static DownloadSyncManager getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Synchronized because the set is a plain HashSet. Adding an id that is already present
     * changes nothing.
     */
    public synchronized void onSyncStart(int id) {
        syncingIds.add(id);
    }

    /**
     * Removing an id that is not in the set does nothing.
     */
    public synchronized void onSyncStop(int id) {
        syncingIds.remove(id);
    }
}
