package downloader.ipc.adapter;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.depend.OooO0O0;
import com.ss.android.socialbase.downloader.depend.OooO0OO;
import com.ss.android.socialbase.downloader.depend.OooOOOO;
import com.ss.android.socialbase.downloader.depend.OooO_2;
import com.ss.android.socialbase.downloader.depend.Oooo000;
import com.ss.android.socialbase.downloader.depend.af;
import com.ss.android.socialbase.downloader.depend.ai;
import com.ss.android.socialbase.downloader.depend.ak;
import com.ss.android.socialbase.downloader.depend.e;
import com.ss.android.socialbase.downloader.depend.f;
import com.ss.android.socialbase.downloader.depend.g;
import com.ss.android.socialbase.downloader.depend.h;
import com.ss.android.socialbase.downloader.depend.i;
import com.ss.android.socialbase.downloader.depend.j;
import com.ss.android.socialbase.downloader.depend.l;
import com.ss.android.socialbase.downloader.depend.o;
import com.ss.android.socialbase.downloader.depend.o000oOoO;
import com.ss.android.socialbase.downloader.depend.oo0o0Oo;
import com.ss.android.socialbase.downloader.depend.p;
import com.ss.android.socialbase.downloader.depend.u;
import com.ss.android.socialbase.downloader.depend.v;
import com.ss.android.socialbase.downloader.depend.z;
import com.ss.android.socialbase.downloader.downloader.OooOo00;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import sdk.download.common.core.base.constant.ListenerType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAidlAdapters {
    private static Handler mainHandler;

    static {
        // Created once, when the class is first loaded. It is bound to the main looper regardless
        // of which thread triggers the loading.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Adapters in the wrap* direction turn a remote AIDL stub into a local interface. A
     * RemoteException is logged and swallowed, and callers receive a fallback value: false, null,
     * 0, 0L or "", depending on the return type. A dead remote process therefore looks like a
     * negative or empty answer rather than an error.
     */
    public static Oooo000 wrapProgressCallback(final ak callback) {
        if (callback == null) {
            return null;
        }
        return new Oooo000() {
            public void a(int taskId, int progress) {
                try {
                    callback.a(taskId, progress);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * A failed remote call answers false, which callers cannot tell apart from a real false.
     */
    public static OooO0O0 wrapPredicate(final h interceptor) {
        if (interceptor == null) {
            return null;
        }
        return new OooO0O0() {
            public boolean OooO00o() {
                try {
                    return interceptor.a();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        };
    }

    public static OooO0OO wrapTaskListener(final i listener) {
        if (listener == null) {
            return null;
        }
        // The mapping between AIDL method names and local method names is not positional. For
        // example, local OooO forwards to remote OooOooo, and local a forwards to remote OooooOO.
        // When adding an event, pair it with its counterpart in toAidlTaskListener below.
        return new com.ss.android.socialbase.downloader.depend.o0ooOOo() {
            public void OooO(DownloadInfo taskInfo) {
                try {
                    listener.OooOooo(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void OooO00o(DownloadInfo taskInfo, BaseException exception) {
                try {
                    listener.Oooo0o(taskInfo, exception);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void OooO0O0(DownloadInfo taskInfo) {
                try {
                    listener.Oooo0OO(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void OooO0OO(DownloadInfo taskInfo, BaseException exception) {
                try {
                    listener.Oooo000(taskInfo, exception);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void OooO0Oo(DownloadInfo taskInfo) {
                try {
                    listener.Oooo0o0(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void OooO0o(DownloadInfo taskInfo) {
                try {
                    listener.OooO0o(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void OooO0o0(DownloadInfo taskInfo) {
                try {
                    listener.OoooOOo(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void OooO0oO(DownloadInfo taskInfo) {
                try {
                    listener.OoooO00(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void OooO0oo(DownloadInfo taskInfo, BaseException exception) {
                try {
                    listener.OoooO0(taskInfo, exception);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void OooOO0(DownloadInfo taskInfo) {
                try {
                    listener.a(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void OooOO0O(DownloadInfo taskInfo) {
                try {
                    listener.OooO00o(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void a(DownloadInfo taskInfo) {
                try {
                    listener.OooooOO(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public static OooO_2 wrapNotificationListener(final z listener) {
        if (listener == null) {
            return null;
        }
        return new OooO_2() {
            public void OooOo0(int state, DownloadInfo taskInfo, String message, String extra) {
                try {
                    listener.OooOo0(state, taskInfo, message, extra);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // On a remote failure, a() returns false and a() with no argument returns null.
            public boolean a(boolean enabled) {
                try {
                    return listener.a(enabled);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            public String a() {
                try {
                    return listener.a();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
    }

    public static OooOOOO wrapTaskFilter(final af filter) {
        if (filter == null) {
            return null;
        }
        return new OooOOOO() {
            public boolean OooO00o(DownloadInfo taskInfo) {
                try {
                    return filter.OooO00o(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            public boolean OooO0o(DownloadInfo taskInfo) {
                try {
                    return filter.OooO0o(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            public boolean a(DownloadInfo taskInfo) {
                try {
                    return filter.a(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        };
    }

    /**
     * The to* adapters run on the process that owns the local object. Any exception from the local
     * call, other than what the stub machinery converts, propagates to the binder caller.
     */
    public static af toAidlTaskFilter(final OooOOOO listener) {
        if (listener == null) {
            return null;
        }
        return new af.a() {
            public boolean OooO00o(DownloadInfo taskInfo) throws RemoteException {
                return listener.OooO00o(taskInfo);
            }

            public boolean OooO0o(DownloadInfo taskInfo) throws RemoteException {
                return listener.OooO0o(taskInfo);
            }

            public boolean a(DownloadInfo taskInfo) throws RemoteException {
                return listener.a(taskInfo);
            }
        };
    }

    public static ai toAidlDurationResolver(final com.ss.android.socialbase.downloader.downloader.oo000o resolver) {
        if (resolver == null) {
            return null;
        }
        return new ai.a() {
            public long a(int taskId, int size) throws RemoteException {
                return resolver.a(taskId, size);
            }
        };
    }

    public static ak toAidlProgressCallback(final Oooo000 callback) {
        if (callback == null) {
            return null;
        }
        return new ak.a() {
            public void a(int taskId, int progress) {
                callback.a(taskId, progress);
            }
        };
    }

    public static e toAidlChunkIndexResolver(final OooOo00 resolver) {
        if (resolver == null) {
            return null;
        }
        return new e.a() {
            public int a(long fileSize) throws RemoteException {
                return resolver.a(fileSize);
            }
        };
    }

    public static f toAidlErrorListener(final com.ss.android.socialbase.downloader.depend.o00Ooo listener) {
        if (listener == null) {
            return null;
        }
        return new f.a() {
            public void OooOO0o(DownloadInfo taskInfo, BaseException error, int attempts) throws RemoteException {
                listener.OooOO0o(taskInfo, error, attempts);
            }
        };
    }

    public static g toAidlFileProvider(final com.ss.android.socialbase.downloader.depend.o0OOO0o fileProvider) {
        if (fileProvider == null) {
            return null;
        }
        return new g.a() {
            public Uri a(String taskId, String fileName) throws RemoteException {
                return fileProvider.a(taskId, fileName);
            }
        };
    }

    /**
     * Exposes a local task listener over the binder. When postToMainThread is true, every callback
     * is posted to the main looper and the binder thread returns at once. When it is false, the
     * callback runs on the binder thread and any exception it throws reaches the caller. The
     * callers in toAidlTask pass false only for SUB listeners, so SUB listeners run synchronously
     * and all other types are posted.
     */
    public static i toAidlTaskListener(final OooO0OO listener, final boolean postToMainThread) {
        if (listener == null) {
            return null;
        }
        return new i.a() {
            // This event is forwarded only if the listener is an o0ooOOo. For any other OooO0OO
            // the call is silently dropped, because the base interface has no a(DownloadInfo).
            public void OooooOO(final DownloadInfo taskInfo) throws RemoteException {
                if ((listener instanceof com.ss.android.socialbase.downloader.depend.o0ooOOo)) {
                    if (postToMainThread) {
                        DownloadAidlAdapters.mainHandler.post(new Runnable() {
                            public void run() {
                                ((com.ss.android.socialbase.downloader.depend.o0ooOOo) listener).a(taskInfo);
                            }
                        });
                        return;
                    }
                    ((com.ss.android.socialbase.downloader.depend.o0ooOOo) listener).a(taskInfo);
                }
            }

            public void OooO00o(final DownloadInfo taskInfo) throws RemoteException {
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.OooOO0O(taskInfo);
                        }
                    });
                    return;
                }
                listener.OooOO0O(taskInfo);
            }

            public void OooO0o(final DownloadInfo taskInfo) throws RemoteException {
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.OooO0o(taskInfo);
                        }
                    });
                    return;
                }
                listener.OooO0o(taskInfo);
            }

            public void OooOooo(final DownloadInfo taskInfo) throws RemoteException {
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.OooO(taskInfo);
                        }
                    });
                    return;
                }
                listener.OooO(taskInfo);
            }

            public void Oooo000(final DownloadInfo taskInfo, final BaseException exception) throws RemoteException {
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.OooO0OO(taskInfo, exception);
                        }
                    });
                    return;
                }
                listener.OooO0OO(taskInfo, exception);
            }

            public void Oooo0OO(final DownloadInfo taskInfo) throws RemoteException {
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.OooO0O0(taskInfo);
                        }
                    });
                    return;
                }
                listener.OooO0O0(taskInfo);
            }

            public void Oooo0o(final DownloadInfo taskInfo, final BaseException exception) throws RemoteException {
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.OooO00o(taskInfo, exception);
                        }
                    });
                    return;
                }
                listener.OooO00o(taskInfo, exception);
            }

            public void Oooo0o0(final DownloadInfo taskInfo) throws RemoteException {
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.OooO0Oo(taskInfo);
                        }
                    });
                    return;
                }
                listener.OooO0Oo(taskInfo);
            }

            public void OoooO0(final DownloadInfo taskInfo, final BaseException exception) throws RemoteException {
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.OooO0oo(taskInfo, exception);
                        }
                    });
                    return;
                }
                listener.OooO0oo(taskInfo, exception);
            }

            public void OoooO00(final DownloadInfo taskInfo) throws RemoteException {
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.OooO0oO(taskInfo);
                        }
                    });
                    return;
                }
                listener.OooO0oO(taskInfo);
            }

            public void OoooOOo(final DownloadInfo taskInfo) throws RemoteException {
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.OooO0o0(taskInfo);
                        }
                    });
                    return;
                }
                listener.OooO0o0(taskInfo);
            }

            // Identifies the listener by its local hashCode so the receiving side can use it as a
            // map key. Two distinct listeners with equal hash codes would collide there.
            public int a() throws RemoteException {
                return listener.hashCode();
            }

            public void a(final DownloadInfo taskInfo) throws RemoteException {
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.OooOO0(taskInfo);
                        }
                    });
                    return;
                }
                listener.OooOO0(taskInfo);
            }
        };
    }

    public static h toAidlInterceptor(final OooO0O0 calculator) {
        if (calculator == null) {
            return null;
        }
        return new h.a() {
            public boolean a() throws RemoteException {
                return calculator.OooO00o();
            }
        };
    }

    /**
     * The JSON object crosses the binder as a String. An empty or null string is ignored.
     * Unparseable text is logged and dropped, so the processor never sees it.
     */
    public static j toAidlProcessor(final oo0o0Oo processor) {
        if (processor == null) {
            return null;
        }
        return new j.a() {
            public void a(String extraInfo) throws RemoteException {
                if (TextUtils.isEmpty(extraInfo)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(extraInfo);
                    processor.a(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Only o000oOoO processors expose an int array. For any other processor, this returns
            // null.
            public int[] b() throws RemoteException {
                if (processor instanceof o000oOoO) {
                    return ((o000oOoO) processor).OooO00o();
                }
                return null;
            }

            public String a() throws RemoteException {
                return processor.b();
            }
        };
    }

    public static l toAidlChunkListener(final com.ss.android.socialbase.downloader.depend.o00Oo0 listener) {
        if (listener == null) {
            return null;
        }
        return new l.a() {
            public boolean OooO00o(DownloadInfo taskInfo) throws RemoteException {
                return listener.OooO00o(taskInfo);
            }

            // BaseException cannot cross the binder as a checked exception, so it is wrapped in
            // IllegalArgumentException. wrapChunkListener turns the remote failure back into
            // BaseException with code 1008, so the original code and message are not restored on
            // the other side.
            public void a(DownloadInfo taskInfo) throws RemoteException {
                try {
                    listener.a(taskInfo);
                } catch (BaseException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        };
    }

    public static com.ss.android.socialbase.downloader.depend.o00Ooo wrapErrorListener(final f depend) {
        if (depend == null) {
            return null;
        }
        return new com.ss.android.socialbase.downloader.depend.o00Ooo() {
            // A null taskInfo is dropped before the remote call, so the remote listener never
            // receives it.
            public void OooOO0o(DownloadInfo taskInfo, BaseException error, int attempts) {
                if (taskInfo == null) {
                    return;
                }
                try {
                    depend.OooOO0o(taskInfo, error, attempts);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public static com.ss.android.socialbase.downloader.depend.o00Oo0 wrapChunkListener(final l listener) {
        if (listener == null) {
            return null;
        }
        return new com.ss.android.socialbase.downloader.depend.o00Oo0() {
            public boolean OooO00o(DownloadInfo taskInfo) {
                try {
                    return listener.OooO00o(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            // A transport failure surfaces as BaseException 1008, unlike most wrappers here, which
            // swallow it. The download logic sees a real error instead of a silent success.
            public void a(DownloadInfo taskInfo) throws BaseException {
                try {
                    listener.a(taskInfo);
                } catch (RemoteException e) {
                    throw new BaseException(1008, e);
                }
            }
        };
    }

    public static o toAidlDiskSpaceCallback(final com.ss.android.socialbase.downloader.depend.oo000o callback) {
        if (callback == null) {
            return null;
        }
        return new o.a() {
            public void a() throws RemoteException {
                callback.a();
            }
        };
    }

    public static u toAidlForbiddenCallback(final com.ss.android.socialbase.downloader.depend.o0Oo0oo callback) {
        if (callback == null) {
            return null;
        }
        return new u.a() {
            public void a(List<String> list) {
                callback.a(list);
            }

            public boolean a() {
                return callback.a();
            }
        };
    }

    public static com.ss.android.socialbase.downloader.depend.oo000o wrapDiskSpaceCallback(final o callback) {
        if (callback == null) {
            return null;
        }
        return new com.ss.android.socialbase.downloader.depend.oo000o() {
            public void a() {
                try {
                    callback.a();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * The callback passed to the local handler is itself re-wrapped in the opposite direction.
     * Nested callbacks therefore cross back to the process that supplied them, and each hop adds
     * one adapter layer.
     */
    public static p toAidlDiskSpaceHandler(final com.ss.android.socialbase.downloader.depend.o00oO0o handler) {
        if (handler == null) {
            return null;
        }
        return new p.a() {
            public boolean Oooo00o(long taskId, long expectedFileLength, o callback) throws RemoteException {
                // A null callback stays null after wrapping.
                return handler.OooO00o(taskId, expectedFileLength, DownloadAidlAdapters.wrapDiskSpaceCallback(callback));
            }
        };
    }

    public static com.ss.android.socialbase.downloader.depend.o00oO0o wrapDiskSpaceHandler(final p handler) {
        if (handler == null) {
            return null;
        }
        return new com.ss.android.socialbase.downloader.depend.o00oO0o() {
            public boolean OooO00o(long taskId, long expectedFileLength, com.ss.android.socialbase.downloader.depend.oo000o callback) {
                try {
                    return handler.Oooo00o(taskId, expectedFileLength, DownloadAidlAdapters.toAidlDiskSpaceCallback(callback));
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        };
    }

    public static com.ss.android.socialbase.downloader.depend.o0OOO0o wrapFileProvider(final g provider) {
        if (provider == null) {
            return null;
        }
        return new com.ss.android.socialbase.downloader.depend.o0OOO0o() {
            public Uri a(String configName, String fileName) {
                try {
                    return provider.a(configName, fileName);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
    }

    public static com.ss.android.socialbase.downloader.depend.o0Oo0oo wrapForbiddenCallback(final u callback) {
        if (callback == null) {
            return null;
        }
        return new com.ss.android.socialbase.downloader.depend.o0Oo0oo() {
            public void a(List<String> list) {
                try {
                    callback.a(list);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public boolean a() {
                try {
                    return callback.a();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        };
    }

    public static v toAidlForbiddenHandler(final com.ss.android.socialbase.downloader.depend.o0OO00O handler) {
        if (handler == null) {
            return null;
        }
        return new v.a() {
            // Same nesting as the disk-space handler: the remote u callback is wrapped so the
            // local handler can call it directly.
            public boolean OoooOo0(u callback) throws RemoteException {
                return handler.OooO00o(DownloadAidlAdapters.wrapForbiddenCallback(callback));
            }
        };
    }

    public static com.ss.android.socialbase.downloader.depend.o0OO00O wrapForbiddenHandler(final v handler) {
        if (handler == null) {
            return null;
        }
        return new com.ss.android.socialbase.downloader.depend.o0OO00O() {
            public boolean OooO00o(com.ss.android.socialbase.downloader.depend.o0Oo0oo callback) {
                try {
                    return handler.OoooOo0(DownloadAidlAdapters.toAidlForbiddenCallback(callback));
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        };
    }

    public static z toAidlNotificationListener(final OooO_2 listener) {
        if (listener == null) {
            return null;
        }
        return new z.a() {
            public void OooOo0(int y, DownloadInfo taskInfo, String tag, String style) throws RemoteException {
                listener.OooOo0(y, taskInfo, tag, style);
            }

            public boolean a(boolean x) throws RemoteException {
                return listener.a(x);
            }

            public String a() throws RemoteException {
                return listener.a();
            }
        };
    }

    public static oo0o0Oo wrapProcessor(final j processor) {
        if (processor == null) {
            return null;
        }
        return new o000oOoO() {
            public int[] OooO00o() {
                try {
                    return processor.b();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            // A null JSON object is ignored. Otherwise it is serialized with toString, and
            // toAidlProcessor parses it back on the other side.
            public void a(JSONObject extraInfo) {
                if (extraInfo == null) {
                    return;
                }
                try {
                    processor.a(extraInfo.toString());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public String b() {
                try {
                    return processor.a();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // Falls back to an empty string rather than null, unlike the other String
                    // adapters here.
                    return "";
                }
            }
        };
    }

    public static OooOo00 wrapChunkCalculator(final e calculator) {
        if (calculator == null) {
            return null;
        }
        return new OooOo00() {
            public int a(long x) {
                try {
                    return calculator.a(x);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // A failed remote call yields 0, the same as a real answer of 0.
                    return 0;
                }
            }
        };
    }

    public static com.ss.android.socialbase.downloader.downloader.oo000o wrapDurationResolver(final ai resolver) {
        if (resolver == null) {
            return null;
        }
        return new com.ss.android.socialbase.downloader.downloader.oo000o() {
            public long a(int taskId, int size) {
                try {
                    return resolver.a(taskId, size);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return 0L;
                }
            }
        };
    }

    /**
     * Collects every listener of one type from the remote task into a map keyed by a(). On the
     * sending side a() is the hashCode of the local listener, so duplicates that share that key
     * collapse into one entry, and the last one read wins. Null entries are skipped.
     */
    private static void fillListeners(com.ss.android.socialbase.downloader.model.OooO00o task,
            com.ss.android.socialbase.downloader.model.a aidlTask,
            ListenerType listenerType) throws RemoteException {
        SparseArray<OooO0OO> listeners = new SparseArray<>();
        // The count is fetched across the binder on every iteration. If it shrinks between calls,
        // later indexes may come back null, and the null check covers that.
        for (int index = 0; index < aidlTask.a(listenerType.ordinal()); index++) {
            i listener = aidlTask.a(listenerType.ordinal(), index);
            if (listener != null) {
                listeners.put(listener.a(), wrapTaskListener(listener));
            }
        }
        task.o00000O0(listeners, listenerType);
    }

    /**
     * Rebuilds a local task from a cross-process task: each dependency is fetched through the
     * binder and wrapped back into its local interface. Returns null for a null task, and also
     * when any binder call fails partway, so a half-built task is never returned.
     */
    public static com.ss.android.socialbase.downloader.model.OooO00o wrapDownloadTask(com.ss.android.socialbase.downloader.model.a task) {
        if (task == null) {
            return null;
        }
        try {
            com.ss.android.socialbase.downloader.model.OooO00o downloadTask = new com.ss.android.socialbase.downloader.model.OooO00o(task.a());
            // Each setter receives null when the remote side supplied no dependency, because every
            // wrap method maps null to null.
            downloadTask.OooOO0o(wrapChunkCalculator(task.b()));
            downloadTask.o00oO0O(wrapNotificationListener(task.c()));
            downloadTask.OoooOo0(wrapPredicate(task.e()));
            downloadTask.OooOOOO(wrapErrorListener(task.f()));
            downloadTask.Oooooo(wrapProcessor(task.j()));
            downloadTask.OooOoOO(wrapForbiddenHandler(task.g()));
            downloadTask.OooOOOo(wrapDiskSpaceHandler(task.i()));
            downloadTask.OooOoO(wrapFileProvider(task.k()));
            downloadTask.o00oO0o(wrapTaskFilter(task.d()));
            downloadTask.o000OOo(wrapDurationResolver(task.h()));
            // The single listener of each type is keyed by its own hashCode here, while
            // fillListeners keys by the remote a() value. On the sending side a() returns the
            // hashCode of the original local listener, so the two keys differ for the same
            // underlying listener.
            ListenerType mainType = ListenerType.MAIN;
            i mainListener = task.b(mainType.ordinal());
            if (mainListener != null) {
                downloadTask.Ooooo0o(mainListener.hashCode(), wrapTaskListener(mainListener));
            }
            ListenerType subType = ListenerType.SUB;
            i subListener = task.b(subType.ordinal());
            if (subListener != null) {
                downloadTask.o0000Ooo(subListener.hashCode(), wrapTaskListener(subListener));
            }
            ListenerType notificationType = ListenerType.NOTIFICATION;
            i notificationListener = task.b(notificationType.ordinal());
            if (notificationListener != null) {
                downloadTask.o0ooOOo(notificationListener.hashCode(), wrapTaskListener(notificationListener));
            }
            // The list listeners are filled only after the single per-type listeners are set.
            // fillListeners replaces the whole map for a type, so it must not be assumed to merge
            // with earlier entries.
            fillListeners(downloadTask, task, mainType);
            fillListeners(downloadTask, task, subType);
            fillListeners(downloadTask, task, notificationType);
            // Chunk listeners go last. Their count comes from l() on the remote task, which is
            // read again on each loop pass.
            fillChunkListeners(downloadTask, task);
            return downloadTask;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Presents a local task as an AIDL stub. Every getter creates a new adapter on each call, so
     * repeated calls return different binder objects for the same local dependency.
     */
    public static com.ss.android.socialbase.downloader.model.a toAidlTask(final com.ss.android.socialbase.downloader.model.OooO00o task) {
        if (task == null) {
            return null;
        }
        return new com.ss.android.socialbase.downloader.model.a.a_2() {
            public DownloadInfo a() throws RemoteException {
                return task.Oooo0O0();
            }

            public e b() throws RemoteException {
                return DownloadAidlAdapters.toAidlChunkIndexResolver(task.OooOooO());
            }

            public z c() throws RemoteException {
                return DownloadAidlAdapters.toAidlNotificationListener(task.OoooO());
            }

            public af d() throws RemoteException {
                return DownloadAidlAdapters.toAidlTaskFilter(task.OoooO0O());
            }

            public h e() throws RemoteException {
                return DownloadAidlAdapters.toAidlInterceptor(task.OoooO00());
            }

            public f f() throws RemoteException {
                return DownloadAidlAdapters.toAidlErrorListener(task.OooOooo());
            }

            public v g() throws RemoteException {
                return DownloadAidlAdapters.toAidlForbiddenHandler(task.Oooo0oo());
            }

            public ai h() throws RemoteException {
                return DownloadAidlAdapters.toAidlDurationResolver(task.OoooOO0());
            }

            public p i() throws RemoteException {
                return DownloadAidlAdapters.toAidlDiskSpaceHandler(task.Oooo000());
            }

            public j j() throws RemoteException {
                return DownloadAidlAdapters.toAidlProcessor(task.OoooO0());
            }

            public g k() throws RemoteException {
                return DownloadAidlAdapters.toAidlFileProvider(task.Oooo0oO());
            }

            // Reports the size of the chunk listener collection, which fillChunkListeners uses as
            // the loop bound for c(index).
            public int l() throws RemoteException {
                return task.Oooo00o().size();
            }

            public int a(int listenerTypeOrdinal) throws RemoteException {
                return task.Oooo0o0(DownloadIpcUtils.toListenerType(listenerTypeOrdinal));
            }

            // The second argument enables main-thread posting for every listener type except SUB.
            // The same rule applies in a(int, int) below.
            public i b(int listenerTypeOrdinal) throws RemoteException {
                return DownloadAidlAdapters.toAidlTaskListener(task.o000oOoO(DownloadIpcUtils.toListenerType(listenerTypeOrdinal)),
                        listenerTypeOrdinal != ListenerType.SUB.ordinal());
            }

            public l c(int index) throws RemoteException {
                return DownloadAidlAdapters.toAidlChunkListener(task.Oooo00O(index));
            }

            public i a(int listenerTypeOrdinal, int index) throws RemoteException {
                return DownloadAidlAdapters.toAidlTaskListener(task.Oooo0OO(DownloadIpcUtils.toListenerType(listenerTypeOrdinal), index),
                        listenerTypeOrdinal != ListenerType.SUB.ordinal());
            }
        };
    }

    private static void fillChunkListeners(com.ss.android.socialbase.downloader.model.OooO00o task,
            com.ss.android.socialbase.downloader.model.a aidlTask) throws RemoteException {
        for (int index = 0; index < aidlTask.l(); index++) {
            l handler = aidlTask.c(index);
            if (handler != null) {
                task.OooO0O0(wrapChunkListener(handler));
            }
        }
    }
}
