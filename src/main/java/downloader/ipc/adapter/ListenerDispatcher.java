/*
 * Fans a single download event out to a set of DownloadMonitor listeners, choosing which callback
 * to invoke from an integer event code.
 */
package downloader.ipc.adapter;

import android.util.SparseArray;

import com.ss.android.socialbase.downloader.depend.DownloadInvalidListener;
import com.ss.android.socialbase.downloader.depend.DownloadListener;
import com.ss.android.socialbase.downloader.depend.DownloadMonitor;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class ListenerDispatcher {

    /**
     * Nothing is sent unless enabled is true, and unknown codes are ignored. An exception from one
     * listener stops the remaining ones and is only printed.
     */
    public static void dispatch(int code, SparseArray<DownloadMonitor> listeners, boolean enabled, DownloadInfo info, BaseException e) {
        try {
            if (enabled) {
                if (listeners != null && listeners.size() > 0) {
                    // The list is copied under its own lock, so listeners can be added or removed
                    // during callbacks without disturbing this pass, and the loop itself runs
                    // without holding the lock.
                    SparseArray<DownloadMonitor> listenerCopy;
                    synchronized (listeners) {
                        listenerCopy = listeners.clone();
                    }
                    for (int i = 0; i < listenerCopy.size(); i++) {
                        // Entries are visited in ascending key order, and null entries are
                        // skipped.
                        DownloadMonitor listener = listenerCopy.get(listenerCopy.keyAt(i));
                        if (listener != null) {
                            switch (code) {
                                // Failure (-1), retry (7) and retry delay (5) are the only codes
                                // that pass e to the listener; every other code ignores it.
                                case -1:
                                    listener.onFailed(info, e);
                                    break;
                                case 2:
                                    listener.onFirstStart(info);
                                    break;
                                case 7: {
                                    listener.onRetry(info, e);
                                    break;
                                }
                                // Intercept (11) and invalid (-7) reach only listeners that
                                // implement the wider interfaces; all other listeners skip these
                                // codes.
                                case 11: {
                                    if (listener instanceof DownloadListener) {
                                        ((DownloadListener) listener).onIntercept(info);
                                    }
                                    break;
                                }
                                // Both -5 and -2 are delivered as onPause.
                                case -5:
                                case -2: {
                                    listener.onPause(info);
                                    break;
                                }
                                case 5:
                                    listener.onRetryDelay(info, e);
                                    break;
                                // Success (-3), cancel (-4) and first success (-6) pass only the
                                // info.
                                case -3:
                                    listener.onSuccessed(info);
                                    break;
                                case -4:
                                    listener.onCanceled(info);
                                    break;
                                case -6:
                                    listener.onFirstSuccess(info);
                                    break;
                                case -7:
                                    if (listener instanceof DownloadInvalidListener) {
                                        ((DownloadInvalidListener) listener).onInvalid(info);
                                    }
                                    break;
                                case 1:
                                    listener.onStart(info);
                                    break;
                                case 4:
                                    listener.onProgress(info);
                                    break;
                                case 6:
                                    listener.onPrepare(info);
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
