package downloader.ipc.adapter;

import android.util.SparseArray;

import com.ss.android.socialbase.downloader.depend.OooO00o;
import com.ss.android.socialbase.downloader.depend.OooO0OO;
import com.ss.android.socialbase.downloader.depend.o0ooOOo;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Sends a status code to every listener in a SparseArray.
 */
public class ListenerDispatcher {

    /**
     * Nothing is sent unless logd is true, and unknown codes are ignored. An exception from one
     * listener stops the remaining ones and is only printed.
     */
    public static void dispatch(int code, SparseArray<OooO0OO> listeners, boolean logd, DownloadInfo info, BaseException e) {
        try {
            if (logd) {
                if (listeners != null && listeners.size() > 0) {
                    SparseArray<OooO0OO> listenerCopy;
                    synchronized (listeners) {
                        // Iterates over a copy taken under the array's lock, so listeners can
                        // register or unregister during dispatch without disturbing the loop.
                        listenerCopy = listeners.clone();
                    }
                    for (int i = 0; i < listenerCopy.size(); i++) {
                        OooO0OO listener = listenerCopy.get(listenerCopy.keyAt(i));
                        if (listener != null) {
                            // Codes -5 and -2 share one callback. Codes 11 and -7 reach only
                            // listeners of the matching subtype.
                            switch (code) {
                                case -1:
                                    listener.OooO0oo(info, e);
                                    break;
                                case 2:
                                    listener.OooOO0O(info);
                                    break;
                                case 7: {
                                    listener.OooO0OO(info, e);
                                    break;
                                }
                                case 11: {
                                    if (listener instanceof o0ooOOo) {
                                        o0ooOOo l = (o0ooOOo) listener;
                                        l.a(info);
                                    }
                                    break;
                                }
                                case -5:
                                case -2: {
                                    listener.OooO0oO(info);
                                    break;
                                }
                                case 5:
                                    listener.OooO00o(info, e);
                                    break;
                                case -3:
                                    listener.OooO0o0(info);
                                    break;
                                case -4:
                                    listener.OooO(info);
                                    break;
                                case -6:
                                    listener.OooO0Oo(info);
                                    break;
                                case -7:
                                    if (listener instanceof OooO00o) {
                                        ((OooO00o) listener).OooOO0o(info);
                                    }
                                    break;
                                case 1:
                                    listener.OooOO0(info);
                                    break;
                                case 4:
                                    listener.OooO0o(info);
                                    break;
                                case 6:
                                    com.ss.android.socialbase.downloader.downloader.OooO0O0(info);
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
