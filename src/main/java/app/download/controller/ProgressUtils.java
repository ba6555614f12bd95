package app.download.controller;

import app.download.event.DownloadStateListener;

import android.util.SparseIntArray;

/**
 * Keeps the progress the listeners see within 0..100 and, per download, from going back while it
 * runs; 0 starts it over.
 */
public class ProgressUtils {
    /**
     * Entries are never removed; reads and writes only happen inside the synchronized getProgress.
     */
    private static final SparseIntArray lastProgress = new SparseIntArray();

    public static synchronized int getProgress(int id, int progress) {
        // Clamped first: 150 becomes 100 and -5 becomes 0.
        int value = Math.max(0, Math.min(100, progress));
        if (value > 0) {
            // An unknown id reads as 0. With 60 stored, a report of 40 returns 60; a report of 0
            // skips this and resets the stored value.
            value = Math.max(value, lastProgress.get(id));
        }
        lastProgress.put(id, value);
        return value;
    }

    /** Byte counts are never negative and the current bytes never pass a known total. */
    public static void normalize(DownloadStateListener state) {
        state.totalBytes = Math.max(0, state.totalBytes);
        state.currentBytes = Math.max(0, state.currentBytes);
        // A total of 0 counts as unknown and leaves the current bytes uncapped.
        if (state.totalBytes > 0 && state.currentBytes > state.totalBytes) {
            state.currentBytes = state.totalBytes;
        }
    }
}
