package com.ss.android.socialbase.downloader.depend;

import java.util.List;

/**
 * A per-task hook the task holds and hands on: takes the callback through which a task's
 * forbidden list is checked and updated; returns true when it handles it.
 */
public interface SpeedCalculator {

    boolean registerForbiddenCallback(ForbiddenCallback callback);

    /**
     * Both checking and updating go through this one callback, which is handed to
     * registerForbiddenCallback.
     */
    interface ForbiddenCallback {

        void updateForbiddenList(List<String> list);

        boolean isForbidden();
    }
}
