/*
 * Converts download-task callbacks between local Java interfaces and their remote AIDL
 * counterparts, in both directions. The wrap* methods take a remote interface and return a local
 * one; each call catches RemoteException, logs it and returns a fixed fallback value. The to*
 * methods take a local object and return a Stub that forwards calls to it; a RemoteException
 * declared there is never caught here. wrapDownloadTask and toAidlTask apply these converters to
 * every part of a whole task, so a task built on one side of the boundary can be rebuilt on the
 * other. The only shared state is a static main-thread Handler, used when task-listener events
 * must be delivered on the main thread.
 */
package downloader.ipc.adapter;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.depend.ChunkCntAidlCalculator;
import com.ss.android.socialbase.downloader.depend.ChunkListener;
import com.ss.android.socialbase.downloader.depend.DownloadAidlDepend;
import com.ss.android.socialbase.downloader.depend.DownloadAidlFileProvider;
import com.ss.android.socialbase.downloader.depend.DownloadAidlInterceptor;
import com.ss.android.socialbase.downloader.depend.DownloadAidlNetworkHandler;
import com.ss.android.socialbase.downloader.depend.DownloadAidlNotificationListener;
import com.ss.android.socialbase.downloader.depend.DownloadAidlProgressListener;
import com.ss.android.socialbase.downloader.depend.DownloadAidlRequestInterceptor;
import com.ss.android.socialbase.downloader.depend.DownloadAidlSegment;
import com.ss.android.socialbase.downloader.depend.DownloadChunkInfo;
import com.ss.android.socialbase.downloader.depend.DownloadConfig;
import com.ss.android.socialbase.downloader.depend.DownloadErrorListener;
import com.ss.android.socialbase.downloader.depend.DownloadListener;
import com.ss.android.socialbase.downloader.depend.DownloadMonitor;
import com.ss.android.socialbase.downloader.depend.DownloadProgressListener;
import com.ss.android.socialbase.downloader.depend.DownloadTaskListener;
import com.ss.android.socialbase.downloader.depend.IDownloadCompleteAidlHandler;
import com.ss.android.socialbase.downloader.depend.IDownloadDiskSpaceAidlCallback;
import com.ss.android.socialbase.downloader.depend.IDownloadDiskSpaceAidlHandler;
import com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlCallback;
import com.ss.android.socialbase.downloader.depend.IDownloadForbiddenAidlHandler;
import com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener;
import com.ss.android.socialbase.downloader.depend.Monitor;
import com.ss.android.socialbase.downloader.depend.Notifier;
import com.ss.android.socialbase.downloader.depend.Processor;
import com.ss.android.socialbase.downloader.depend.SpeedCalculator;
import com.ss.android.socialbase.downloader.depend.StatusCodesProcessor;
import com.ss.android.socialbase.downloader.downloader.ChunkIndexResolver;
import com.ss.android.socialbase.downloader.downloader.DurationResolver;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadAidlTask;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import sdk.download.common.core.base.constant.ListenerType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAidlAdapters {
    /**
     * Shared by every stub built by toAidlTaskListener with postToMainThread set. It is the only
     * mutable static state in the class, and it is assigned once, when the class loads.
     */
    private static Handler mainHandler;

    static {
        // Bound to the main Looper rather than to the caller's Looper, so any thread, including
        // one with no Looper, can post events that later run on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Follows the same pattern as every wrap* method below. A null remote gives a null local
     * object, so callers can pass an optional dependency straight through. Each forwarded call
     * swallows RemoteException after logging it, so the local side never sees the remote failure.
     */
    public static DownloadProgressListener wrapProgressCallback(final DownloadAidlProgressListener callback) {
        if (callback == null) {
            return null;
        }
        return new DownloadProgressListener() {
            public void onStateChanged(int taskId, int progress) {
                try {
                    callback.onStateChanged(taskId, progress);
                } catch (RemoteException e) {
                    // A failed progress update is only logged. The caller gets no signal that the
                    // remote side missed this state change.
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * If the remote call fails, shouldIntercept answers false. A broken remote connection
     * therefore behaves as "do not intercept", and the download is never blocked by that failure.
     */
    public static Monitor wrapInterceptor(final DownloadAidlInterceptor interceptor) {
        if (interceptor == null) {
            return null;
        }
        return new Monitor() {
            public boolean shouldIntercept() {
                try {
                    return interceptor.shouldIntercept();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        };
    }

    /**
     * The declared return type is DownloadMonitor, but the object is a DownloadListener. This
     * matters because toAidlTaskListener forwards onIntercept only when its listener passes an
     * instanceof DownloadListener check. A wrapped remote listener sent back across the boundary
     * therefore still receives that event.
     */
    public static DownloadMonitor wrapTaskListener(final DownloadAidlSegment listener) {
        if (listener == null) {
            return null;
        }
        // Each local callback forwards to the remote callback of the same name. When adding an
        // event, pair it with its counterpart in toAidlTaskListener below.
        return new DownloadListener() {
            public void onCanceled(DownloadInfo taskInfo) {
                try {
                    listener.onCanceled(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void onRetryDelay(DownloadInfo taskInfo, BaseException exception) {
                try {
                    listener.onRetryDelay(taskInfo, exception);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void onPrepare(DownloadInfo taskInfo) {
                try {
                    listener.onPrepare(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void onRetry(DownloadInfo taskInfo, BaseException exception) {
                try {
                    listener.onRetry(taskInfo, exception);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void onFirstSuccess(DownloadInfo taskInfo) {
                try {
                    listener.onFirstSuccess(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void onProgress(DownloadInfo taskInfo) {
                try {
                    listener.onProgress(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void onSuccessed(DownloadInfo taskInfo) {
                try {
                    listener.onSuccessed(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void onPause(DownloadInfo taskInfo) {
                try {
                    listener.onPause(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void onFailed(DownloadInfo taskInfo, BaseException exception) {
                try {
                    listener.onFailed(taskInfo, exception);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void onStart(DownloadInfo taskInfo) {
                try {
                    listener.onStart(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void onFirstStart(DownloadInfo taskInfo) {
                try {
                    listener.onFirstStart(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void onIntercept(DownloadInfo taskInfo) {
                try {
                    listener.onIntercept(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * getTag on the local side maps to getNotificationTag on the remote side.
     * toAidlNotificationListener maps them the other way, so a round trip keeps the tag.
     */
    public static DownloadConfig wrapNotificationListener(final IDownloadNotificationEventAidlListener listener) {
        if (listener == null) {
            return null;
        }
        return new DownloadConfig() {
            // The four arguments are passed through unchanged. If the remote call fails, the event
            // is lost and only logged.
            public void onNotificationEvent(int event, DownloadInfo info, String apkPath, String packageName) {
                try {
                    listener.onNotificationEvent(event, info, apkPath, packageName);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // On a remote failure, shouldHandle returns false and getTag returns null.
            public boolean shouldHandle(boolean notificationEnabled) {
                try {
                    return listener.shouldHandle(notificationEnabled);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            public String getTag() {
                try {
                    return listener.getNotificationTag();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
    }

    /**
     * Each of the three notification callbacks returns the remote boolean. A remote failure counts
     * as false, the same value a remote listener would return to decline the event.
     */
    public static DownloadTaskListener wrapTaskFilter(final DownloadAidlNotificationListener filter) {
        if (filter == null) {
            return null;
        }
        return new DownloadTaskListener() {
            public boolean onNotificationClick(DownloadInfo taskInfo) {
                try {
                    return filter.onNotificationClick(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            public boolean onNotificationDelete(DownloadInfo taskInfo) {
                try {
                    return filter.onNotificationDelete(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            public boolean onNotificationAction(DownloadInfo taskInfo) {
                try {
                    return filter.onNotificationAction(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        };
    }

    /**
     * The mirror of wrapTaskFilter. Each stub method returns the local listener's answer
     * unchanged, and any exception that listener throws is left to propagate out of the stub.
     */
    public static DownloadAidlNotificationListener toAidlTaskFilter(final DownloadTaskListener listener) {
        if (listener == null) {
            return null;
        }
        return new DownloadAidlNotificationListener.DownloadAidlNotificationListenerStub() {
            public boolean onNotificationClick(DownloadInfo taskInfo) throws RemoteException {
                return listener.onNotificationClick(taskInfo);
            }

            public boolean onNotificationDelete(DownloadInfo taskInfo) throws RemoteException {
                return listener.onNotificationDelete(taskInfo);
            }

            public boolean onNotificationAction(DownloadInfo taskInfo) throws RemoteException {
                return listener.onNotificationAction(taskInfo);
            }
        };
    }

    /**
     * Exposes a local retry-delay computation to the remote side. Both int arguments are passed in
     * the same order to computeDuration, and the long result is returned unchanged.
     */
    public static DownloadAidlRequestInterceptor toAidlDurationResolver(final DurationResolver resolver) {
        if (resolver == null) {
            return null;
        }
        return new DownloadAidlRequestInterceptor.DownloadAidlRequestInterceptorStub() {
            public long computeDuration(int retryNumber, int retryCount) throws RemoteException {
                return resolver.computeDuration(retryNumber, retryCount);
            }
        };
    }

    /**
     * Unlike toAidlTaskListener, this stub never posts to the main thread. onStateChanged runs the
     * local callback on whatever thread invokes the stub.
     */
    public static DownloadAidlProgressListener toAidlProgressCallback(final DownloadProgressListener callback) {
        if (callback == null) {
            return null;
        }
        return new DownloadAidlProgressListener.DownloadAidlProgressListenerStub() {
            public void onStateChanged(int taskId, int progress) {
                callback.onStateChanged(taskId, progress);
            }
        };
    }

    /**
     * The chunk count is produced entirely by the local resolver. The matching wrapChunkCalculator
     * returns 0 when the remote call fails, so a remote caller cannot tell a failure from a
     * resolver that really returned 0.
     */
    public static ChunkCntAidlCalculator toAidlChunkIndexResolver(final ChunkIndexResolver resolver) {
        if (resolver == null) {
            return null;
        }
        return new ChunkCntAidlCalculator.ChunkCntAidlCalculatorStub() {
            public int calculateChunkCount(long fileSize) throws RemoteException {
                return resolver.calculateChunkCount(fileSize);
            }
        };
    }

    /**
     * Renames the remote onDownloadResult to the local onError, with the same three arguments in
     * the same order. wrapErrorListener does the opposite mapping.
     */
    public static DownloadAidlDepend toAidlErrorListener(final DownloadErrorListener listener) {
        if (listener == null) {
            return null;
        }
        return new DownloadAidlDepend.DownloadAidlDependStub() {
            public void onDownloadResult(DownloadInfo taskInfo, BaseException error, int attempts) throws RemoteException {
                listener.onError(taskInfo, error, attempts);
            }
        };
    }

    /**
     * The two string arguments are handed on in order to getUri. wrapFileProvider names the first
     * one configName, so the two ends give the same position different names.
     */
    public static DownloadAidlFileProvider toAidlFileProvider(final DownloadChunkInfo fileProvider) {
        if (fileProvider == null) {
            return null;
        }
        return new DownloadAidlFileProvider.DownloadAidlFileProviderStub() {
            public Uri getFileUri(String taskId, String fileName) throws RemoteException {
                return fileProvider.getUri(taskId, fileName);
            }
        };
    }

    /**
     * Builds a new stub on each call, so converting the same listener twice gives two different
     * stub objects. Both stubs still report the same getListenerHash, because it is taken from the
     * local listener. When postToMainThread is false, every event runs the listener on the thread
     * that invoked the stub.
     */
    public static DownloadAidlSegment toAidlTaskListener(final DownloadMonitor listener, final boolean postToMainThread) {
        if (listener == null) {
            return null;
        }
        return new DownloadAidlSegment.DownloadAidlSegmentStub() {
            // This event is forwarded only if the listener is a DownloadListener. For any other
            // DownloadMonitor the call is silently dropped, because the base interface has no
            // onIntercept.
            public void onIntercept(final DownloadInfo taskInfo) throws RemoteException {
                if ((listener instanceof DownloadListener)) {
                    if (postToMainThread) {
                        // Posting returns before the listener runs. An exception thrown by the
                        // listener is raised later on the main thread, not to the remote caller,
                        // and events posted from the same thread keep their order in the Handler
                        // queue.
                        DownloadAidlAdapters.mainHandler.post(new Runnable() {
                            public void run() {
                                ((DownloadListener) listener).onIntercept(taskInfo);
                            }
                        });
                        return;
                    }
                    ((DownloadListener) listener).onIntercept(taskInfo);
                }
            }

            public void onFirstStart(final DownloadInfo taskInfo) throws RemoteException {
                // For example, with postToMainThread true, a call to onFirstStart on a worker
                // thread queues a Runnable and returns at once, and listener.onFirstStart then
                // runs on the main thread. With postToMainThread false, the listener runs inside
                // this call, before it returns.
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onFirstStart(taskInfo);
                        }
                    });
                    return;
                }
                listener.onFirstStart(taskInfo);
            }

            public void onProgress(final DownloadInfo taskInfo) throws RemoteException {
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onProgress(taskInfo);
                        }
                    });
                    return;
                }
                listener.onProgress(taskInfo);
            }

            public void onCanceled(final DownloadInfo taskInfo) throws RemoteException {
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onCanceled(taskInfo);
                        }
                    });
                    return;
                }
                listener.onCanceled(taskInfo);
            }

            // The exception object is captured as final together with the task info. The posted
            // Runnable therefore delivers the same pair that arrived in the call.
            public void onRetry(final DownloadInfo taskInfo, final BaseException exception) throws RemoteException {
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onRetry(taskInfo, exception);
                        }
                    });
                    return;
                }
                listener.onRetry(taskInfo, exception);
            }

            public void onPrepare(final DownloadInfo taskInfo) throws RemoteException {
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onPrepare(taskInfo);
                        }
                    });
                    return;
                }
                listener.onPrepare(taskInfo);
            }

            public void onRetryDelay(final DownloadInfo taskInfo, final BaseException exception) throws RemoteException {
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onRetryDelay(taskInfo, exception);
                        }
                    });
                    return;
                }
                listener.onRetryDelay(taskInfo, exception);
            }

            public void onFirstSuccess(final DownloadInfo taskInfo) throws RemoteException {
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onFirstSuccess(taskInfo);
                        }
                    });
                    return;
                }
                listener.onFirstSuccess(taskInfo);
            }

            public void onFailed(final DownloadInfo taskInfo, final BaseException exception) throws RemoteException {
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onFailed(taskInfo, exception);
                        }
                    });
                    return;
                }
                listener.onFailed(taskInfo, exception);
            }

            public void onPause(final DownloadInfo taskInfo) throws RemoteException {
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onPause(taskInfo);
                        }
                    });
                    return;
                }
                listener.onPause(taskInfo);
            }

            public void onSuccessed(final DownloadInfo taskInfo) throws RemoteException {
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onSuccessed(taskInfo);
                        }
                    });
                    return;
                }
                listener.onSuccessed(taskInfo);
            }

            // Returns the local listener's hashCode, not the stub's. fillListeners on the
            // receiving side keys its map by this value, so two stubs of one listener collapse
            // into a single entry there.
            public int getListenerHash() throws RemoteException {
                return listener.hashCode();
            }

            public void onStart(final DownloadInfo taskInfo) throws RemoteException {
                if (postToMainThread) {
                    DownloadAidlAdapters.mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onStart(taskInfo);
                        }
                    });
                    return;
                }
                listener.onStart(taskInfo);
            }
        };
    }

    /**
     * The local Monitor decides on its own whether to intercept. A RemoteException is declared
     * here but never raised by this code, and any runtime exception from the monitor propagates
     * out of the stub.
     */
    public static DownloadAidlInterceptor toAidlInterceptor(final Monitor monitor) {
        if (monitor == null) {
            return null;
        }
        return new DownloadAidlInterceptor.DownloadAidlInterceptorStub() {
            public boolean shouldIntercept() throws RemoteException {
                return monitor.shouldIntercept();
            }
        };
    }

    /**
     * Events cross the boundary as JSON text, not as JSONObject, because the remote method takes a
     * String. wrapProcessor serialises the object with toString, and this stub parses the text
     * back.
     */
    public static DownloadAidlNetworkHandler toAidlProcessor(final Processor processor) {
        if (processor == null) {
            return null;
        }
        return new DownloadAidlNetworkHandler.DownloadAidlNetworkHandlerStub() {
            public void onEvent(String extraInfo) throws RemoteException {
                // TextUtils.isEmpty is true for both null and "", so neither input reaches the
                // processor. It is not called with a null or empty object.
                if (TextUtils.isEmpty(extraInfo)) {
                    return;
                }
                try {
                    // If the text is not valid JSON, the processor is not called and the parse
                    // error is only logged. For example, "{}" reaches processor.onEvent as an
                    // empty object, but "{" is dropped.
                    JSONObject object = new JSONObject(extraInfo);
                    processor.onEvent(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Only a StatusCodesProcessor exposes an int array. For any other processor, this
            // returns null.
            public int[] getStatusCodes() throws RemoteException {
                if (processor instanceof StatusCodesProcessor) {
                    return ((StatusCodesProcessor) processor).getStatusCodes();
                }
                return null;
            }

            public String getEventTag() throws RemoteException {
                return processor.getEventTag();
            }
        };
    }

    /**
     * accept becomes shouldHandleComplete and process becomes onDownloadComplete.
     * wrapChunkListener applies the reverse mapping, so the two methods keep their meaning on both
     * sides.
     */
    public static IDownloadCompleteAidlHandler toAidlChunkListener(final ChunkListener listener) {
        if (listener == null) {
            return null;
        }
        return new IDownloadCompleteAidlHandler.IDownloadCompleteAidlHandlerStub() {
            public boolean shouldHandleComplete(DownloadInfo taskInfo) throws RemoteException {
                return listener.accept(taskInfo);
            }

            public void onDownloadComplete(DownloadInfo taskInfo) throws RemoteException {
                try {
                    listener.process(taskInfo);
                } catch (BaseException e) {
                    // The stub method declares only RemoteException, so the checked BaseException
                    // cannot be thrown from it directly. It is wrapped as an unchecked
                    // IllegalArgumentException, with the original kept as the cause.
                    throw new IllegalArgumentException(e);
                }
            }
        };
    }

    /**
     * Only the error callback is forwarded. A null taskInfo is filtered out before any remote call
     * is made.
     */
    public static DownloadErrorListener wrapErrorListener(final DownloadAidlDepend depend) {
        if (depend == null) {
            return null;
        }
        return new DownloadErrorListener() {
            public void onError(DownloadInfo taskInfo, BaseException error, int attempts) {
                // A call with no task info returns at once, so the remote side never receives
                // onDownloadResult with a null DownloadInfo.
                if (taskInfo == null) {
                    return;
                }
                try {
                    depend.onDownloadResult(taskInfo, error, attempts);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Unlike the other wrap* adapters, process does not swallow remote failures. accept still
     * falls back to false, so a broken connection means the completion is not handled here.
     */
    public static ChunkListener wrapChunkListener(final IDownloadCompleteAidlHandler listener) {
        if (listener == null) {
            return null;
        }
        return new ChunkListener() {
            public boolean accept(DownloadInfo taskInfo) {
                try {
                    return listener.shouldHandleComplete(taskInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            public void process(DownloadInfo taskInfo) throws BaseException {
                try {
                    listener.onDownloadComplete(taskInfo);
                } catch (RemoteException e) {
                    // A remote failure in process becomes a BaseException with code 1008 that
                    // wraps the RemoteException. The local caller sees it through the method's
                    // declared BaseException.
                    throw new BaseException(1008, e);
                }
            }
        };
    }

    /**
     * The stub calls the local callback directly on the invoking thread, with no posting. Any
     * exception the callback throws propagates out of the stub.
     */
    public static IDownloadDiskSpaceAidlCallback toAidlDiskSpaceCallback(final Notifier.DiskSpaceCallback callback) {
        if (callback == null) {
            return null;
        }
        return new IDownloadDiskSpaceAidlCallback.IDownloadDiskSpaceAidlCallbackStub() {
            public void onDiskSpaceCallback() throws RemoteException {
                callback.onDiskSpaceCallback();
            }
        };
    }

    /**
     * The forbidden list is passed to the local callback unchanged. isForbidden returns the local
     * answer with no fallback value of its own.
     */
    public static IDownloadForbiddenAidlCallback toAidlForbiddenCallback(final SpeedCalculator.ForbiddenCallback callback) {
        if (callback == null) {
            return null;
        }
        return new IDownloadForbiddenAidlCallback.IDownloadForbiddenAidlCallbackStub() {
            public void updateForbiddenList(List<String> list) {
                callback.updateForbiddenList(list);
            }

            public boolean isForbidden() {
                return callback.isForbidden();
            }
        };
    }

    /**
     * Used by toAidlDiskSpaceHandler to turn the callback that arrives with a remote
     * hasEnoughSpace call into a local one. A remote failure of the callback is only logged.
     */
    public static Notifier.DiskSpaceCallback wrapDiskSpaceCallback(final IDownloadDiskSpaceAidlCallback callback) {
        if (callback == null) {
            return null;
        }
        return new Notifier.DiskSpaceCallback() {
            public void onDiskSpaceCallback() {
                try {
                    callback.onDiskSpaceCallback();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Callbacks are converted in the opposite direction from the handler. The handler lives
     * locally, so the callback that arrives as a remote interface is wrapped into a local one
     * before the handler sees it. A null callback stays null.
     */
    public static IDownloadDiskSpaceAidlHandler toAidlDiskSpaceHandler(final Notifier handler) {
        if (handler == null) {
            return null;
        }
        return new IDownloadDiskSpaceAidlHandler.IDownloadDiskSpaceAidlHandlerStub() {
            public boolean hasEnoughSpace(long taskId, long expectedFileLength, IDownloadDiskSpaceAidlCallback callback) throws RemoteException {
                return handler.hasEnoughSpace(taskId, expectedFileLength, DownloadAidlAdapters.wrapDiskSpaceCallback(callback));
            }
        };
    }

    /**
     * A remote failure is reported as false, so the local caller treats it as "not enough space".
     * It does not treat the failure as a success.
     */
    public static Notifier wrapDiskSpaceHandler(final IDownloadDiskSpaceAidlHandler handler) {
        if (handler == null) {
            return null;
        }
        return new Notifier() {
            public boolean hasEnoughSpace(long taskId, long expectedFileLength, Notifier.DiskSpaceCallback callback) {
                try {
                    // Each call builds a new stub for the callback. If the callback is null,
                    // toAidlDiskSpaceCallback returns null and the remote handler receives null.
                    return handler.hasEnoughSpace(taskId, expectedFileLength, DownloadAidlAdapters.toAidlDiskSpaceCallback(callback));
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        };
    }

    /**
     * If the remote provider fails, getUri returns null. Callers therefore get the same result as
     * when the remote provider itself has no URI to return.
     */
    public static DownloadChunkInfo wrapFileProvider(final DownloadAidlFileProvider provider) {
        if (provider == null) {
            return null;
        }
        return new DownloadChunkInfo() {
            public Uri getUri(String configName, String fileName) {
                try {
                    return provider.getFileUri(configName, fileName);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
    }

    /**
     * Used by toAidlForbiddenHandler for the callback it receives. updateForbiddenList drops a
     * failed remote update after logging it, and isForbidden falls back to false.
     */
    public static SpeedCalculator.ForbiddenCallback wrapForbiddenCallback(final IDownloadForbiddenAidlCallback callback) {
        if (callback == null) {
            return null;
        }
        return new SpeedCalculator.ForbiddenCallback() {
            public void updateForbiddenList(List<String> list) {
                try {
                    callback.updateForbiddenList(list);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public boolean isForbidden() {
                try {
                    return callback.isForbidden();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        };
    }

    /**
     * A null handler gives a null stub, so a task with no speed calculator sends no forbidden
     * handler across the boundary.
     */
    public static IDownloadForbiddenAidlHandler toAidlForbiddenHandler(final SpeedCalculator handler) {
        if (handler == null) {
            return null;
        }
        return new IDownloadForbiddenAidlHandler.IDownloadForbiddenAidlHandlerStub() {
            // Same nesting as the disk-space handler: the remote callback is wrapped so the
            // local handler can call it directly.
            public boolean registerForbiddenCallback(IDownloadForbiddenAidlCallback callback) throws RemoteException {
                return handler.registerForbiddenCallback(DownloadAidlAdapters.wrapForbiddenCallback(callback));
            }
        };
    }

    /**
     * Registration that fails remotely returns false. This is the same value a remote handler
     * gives when it refuses the callback, so the two cases cannot be told apart.
     */
    public static SpeedCalculator wrapForbiddenHandler(final IDownloadForbiddenAidlHandler handler) {
        if (handler == null) {
            return null;
        }
        return new SpeedCalculator() {
            public boolean registerForbiddenCallback(SpeedCalculator.ForbiddenCallback callback) {
                try {
                    return handler.registerForbiddenCallback(DownloadAidlAdapters.toAidlForbiddenCallback(callback));
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        };
    }

    /**
     * The three methods map one to one onto DownloadConfig. getNotificationTag on this side reads
     * the local getTag, so the tag survives conversion in either direction.
     */
    public static IDownloadNotificationEventAidlListener toAidlNotificationListener(final DownloadConfig listener) {
        if (listener == null) {
            return null;
        }
        return new IDownloadNotificationEventAidlListener.IDownloadNotificationEventAidlListenerStub() {
            public void onNotificationEvent(int event, DownloadInfo info, String apkPath, String packageName) throws RemoteException {
                listener.onNotificationEvent(event, info, apkPath, packageName);
            }

            public boolean shouldHandle(boolean notificationEnabled) throws RemoteException {
                return listener.shouldHandle(notificationEnabled);
            }

            public String getNotificationTag() throws RemoteException {
                return listener.getTag();
            }
        };
    }

    /**
     * Always returns a StatusCodesProcessor. When this object is later passed through
     * toAidlProcessor, its instanceof check succeeds and the status codes still reach the other
     * side.
     */
    public static Processor wrapProcessor(final DownloadAidlNetworkHandler processor) {
        if (processor == null) {
            return null;
        }
        return new StatusCodesProcessor() {
            public int[] getStatusCodes() {
                try {
                    // If the remote call fails, this returns null. That is the same result
                    // toAidlProcessor gives for a processor that is not a StatusCodesProcessor.
                    return processor.getStatusCodes();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            public void onEvent(JSONObject extraInfo) {
                if (extraInfo == null) {
                    return;
                }
                try {
                    // The object is sent as its JSON text. toAidlProcessor on the other side
                    // parses this text back into a JSONObject before the processor receives it.
                    processor.onEvent(extraInfo.toString());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public String getEventTag() {
                try {
                    return processor.getEventTag();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // The fallback tag is an empty string, not null, unlike getStatusCodes, which
                    // falls back to null.
                    return "";
                }
            }
        };
    }

    /**
     * A remote failure yields a chunk count of 0. Callers therefore see the same value as from a
     * calculator that returned 0 itself.
     */
    public static ChunkIndexResolver wrapChunkCalculator(final ChunkCntAidlCalculator calculator) {
        if (calculator == null) {
            return null;
        }
        return new ChunkIndexResolver() {
            public int calculateChunkCount(long fileSize) {
                try {
                    return calculator.calculateChunkCount(fileSize);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        };
    }

    /**
     * The parameter names differ from the AIDL side (retryNumber and retryCount), but both values
     * are passed in the same order. A remote failure gives a delay of 0.
     */
    public static DurationResolver wrapDurationResolver(final DownloadAidlRequestInterceptor resolver) {
        if (resolver == null) {
            return null;
        }
        return new DurationResolver() {
            public long computeDuration(int retry, int maxRetries) {
                try {
                    return resolver.computeDuration(retry, maxRetries);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return 0L;
                }
            }
        };
    }

    /**
     * Collects every listener of one type from the remote task into a map keyed by getListenerHash().
     * On the sending side that is the hashCode of the local listener, so duplicates that share that key
     * collapse into one entry, and the last one read wins. Null entries are skipped.
     */
    private static void fillListeners(DownloadTask task,
            DownloadAidlTask aidlTask,
            ListenerType listenerType) throws RemoteException {
        // Keyed by the listener hash from the remote side, not by the local wrapper. Two entries
        // with the same hash therefore overwrite each other. For example, entries with hashes 7, 9
        // and 7 leave two keys, and key 7 holds the last of its two entries.
        SparseArray<DownloadMonitor> listeners = new SparseArray<>();
        // getListenerCount is called again on every pass, so each pass makes a remote call. The
        // bound reflects the remote count at that moment, not a snapshot taken before the loop.
        for (int index = 0; index < aidlTask.getListenerCount(listenerType.ordinal()); index++) {
            DownloadAidlSegment listener = aidlTask.getTaskListener(listenerType.ordinal(), index);
            if (listener != null) {
                listeners.put(listener.getListenerHash(), wrapTaskListener(listener));
            }
        }
        // Called once per type, even when the remote count is zero and the map is empty. In
        // wrapDownloadTask it runs after the put*Listener call for the same type.
        task.replaceListenersByType(listeners, listenerType);
    }

    /**
     * Rebuilds a local DownloadTask from a remote one. Every remote part is converted by the
     * matching wrap* method, and a part the remote side reports as null stays null on the local
     * task.
     */
    public static DownloadTask wrapDownloadTask(DownloadAidlTask task) {
        if (task == null) {
            return null;
        }
        try {
            // The DownloadInfo is fetched first because the local task is constructed around it.
            // Every setter call below then configures that same instance.
            DownloadTask downloadTask = new DownloadTask(task.getDownloadInfo());
            // Each remote getter is a separate remote call. A RemoteException from any of them
            // jumps to the catch below, and no later setter runs.
            downloadTask.setChunkStrategy(wrapChunkCalculator(task.getChunkStrategy()));
            downloadTask.setNotificationEventListener(wrapNotificationListener(task.getNotificationEventListener()));
            downloadTask.setMonitor(wrapInterceptor(task.getMonitor()));
            downloadTask.setErrorListener(wrapErrorListener(task.getErrorListener()));
            downloadTask.setProcessor(wrapProcessor(task.getProcessor()));
            downloadTask.setSpeedCalculator(wrapForbiddenHandler(task.getForbiddenHandler()));
            downloadTask.setNotifier(wrapDiskSpaceHandler(task.getDiskSpaceHandler()));
            downloadTask.setFileUriProvider(wrapFileProvider(task.getFileUriProvider()));
            downloadTask.setNotificationClickHandler(wrapTaskFilter(task.getNotificationClickHandler()));
            downloadTask.setRetryDelayResolver(wrapDurationResolver(task.getRetryDelayResolver()));
            // The single listener of each type is keyed by its own hashCode here, while
            // fillListeners keys by the remote getListenerHash(), which on the sending side is the
            // hashCode of the original local listener, so the two keys differ for the same
            // underlying listener.
            ListenerType mainType = ListenerType.MAIN;
            // Only the single listener from getListenerByType is placed here. The listeners
            // addressed by index are added afterwards in bulk by fillListeners.
            DownloadAidlSegment mainListener = task.getListenerByType(mainType.ordinal());
            if (mainListener != null) {
                downloadTask.putMainListener(mainListener.hashCode(), wrapTaskListener(mainListener));
            }
            ListenerType subType = ListenerType.SUB;
            DownloadAidlSegment subListener = task.getListenerByType(subType.ordinal());
            if (subListener != null) {
                downloadTask.putSubListener(subListener.hashCode(), wrapTaskListener(subListener));
            }
            ListenerType notificationType = ListenerType.NOTIFICATION;
            DownloadAidlSegment notificationListener = task.getListenerByType(notificationType.ordinal());
            if (notificationListener != null) {
                downloadTask.putNotificationListener(notificationListener.hashCode(), wrapTaskListener(notificationListener));
            }
            fillListeners(downloadTask, task, mainType);
            fillListeners(downloadTask, task, subType);
            fillListeners(downloadTask, task, notificationType);
            // Chunk listeners go last. Their count comes from getChunkListenerCount() on the remote
            // task, which is read again on each loop pass.
            fillChunkListeners(downloadTask, task);
            return downloadTask;
        } catch (RemoteException e) {
            // Any remote failure while the task is being built discards the partly filled task.
            // The caller receives null, never a task with only some of its parts set.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Exposes a local task to the remote side. None of the getters caches anything, so each call
     * converts the current value from the local task into a new stub, or into null.
     */
    public static DownloadAidlTask toAidlTask(final DownloadTask task) {
        if (task == null) {
            return null;
        }
        return new DownloadAidlTask.Stub() {
            public DownloadInfo getDownloadInfo() throws RemoteException {
                return task.getDownloadInfo();
            }

            public ChunkCntAidlCalculator getChunkStrategy() throws RemoteException {
                // Because the local value is read on each call, the remote side always sees the
                // task's current chunk strategy, not the one it had when this stub was created.
                return DownloadAidlAdapters.toAidlChunkIndexResolver(task.getChunkStrategy());
            }

            public IDownloadNotificationEventAidlListener getNotificationEventListener() throws RemoteException {
                return DownloadAidlAdapters.toAidlNotificationListener(task.getNotificationEventListener());
            }

            public DownloadAidlNotificationListener getNotificationClickHandler() throws RemoteException {
                return DownloadAidlAdapters.toAidlTaskFilter(task.getNotificationClickHandler());
            }

            public DownloadAidlInterceptor getMonitor() throws RemoteException {
                return DownloadAidlAdapters.toAidlInterceptor(task.getMonitor());
            }

            public DownloadAidlDepend getErrorListener() throws RemoteException {
                return DownloadAidlAdapters.toAidlErrorListener(task.getErrorListener());
            }

            public IDownloadForbiddenAidlHandler getForbiddenHandler() throws RemoteException {
                return DownloadAidlAdapters.toAidlForbiddenHandler(task.getSpeedCalculator());
            }

            public DownloadAidlRequestInterceptor getRetryDelayResolver() throws RemoteException {
                return DownloadAidlAdapters.toAidlDurationResolver(task.getRetryDelayResolver());
            }

            public IDownloadDiskSpaceAidlHandler getDiskSpaceHandler() throws RemoteException {
                return DownloadAidlAdapters.toAidlDiskSpaceHandler(task.getNotifier());
            }

            public DownloadAidlNetworkHandler getProcessor() throws RemoteException {
                return DownloadAidlAdapters.toAidlProcessor(task.getProcessor());
            }

            public DownloadAidlFileProvider getFileUriProvider() throws RemoteException {
                return DownloadAidlAdapters.toAidlFileProvider(task.getFileUriProvider());
            }

            // Reports the size of the chunk listener collection, which fillChunkListeners uses as
            // the loop bound for getChunkListener(index).
            public int getChunkListenerCount() throws RemoteException {
                return task.getChunkListeners().size();
            }

            // The ordinal is converted back to a ListenerType before the local task is asked for
            // its count. fillListeners on the other side passes ListenerType.ordinal() here.
            public int getListenerCount(int listenerTypeOrdinal) throws RemoteException {
                return task.getListenerCount(DownloadIpcUtils.toListenerType(listenerTypeOrdinal));
            }

            // The second argument enables main-thread posting for every listener type except SUB.
            // The same rule applies in getTaskListener below.
            public DownloadAidlSegment getListenerByType(int listenerTypeOrdinal) throws RemoteException {
                return DownloadAidlAdapters.toAidlTaskListener(task.getListenerByType(DownloadIpcUtils.toListenerType(listenerTypeOrdinal)),
                        listenerTypeOrdinal != ListenerType.SUB.ordinal());
            }

            // The index is handed straight to the local task. A null result becomes a null stub,
            // which fillChunkListeners skips.
            public IDownloadCompleteAidlHandler getChunkListener(int index) throws RemoteException {
                return DownloadAidlAdapters.toAidlChunkListener(task.getChunkListener(index));
            }

            // Pairs with getListenerCount. fillListeners asks for every index from 0 up to that
            // count, and each call returns a new stub for the listener at that index.
            public DownloadAidlSegment getTaskListener(int listenerTypeOrdinal, int index) throws RemoteException {
                return DownloadAidlAdapters.toAidlTaskListener(task.getTaskListener(DownloadIpcUtils.toListenerType(listenerTypeOrdinal), index),
                        listenerTypeOrdinal != ListenerType.SUB.ordinal());
            }
        };
    }

    /**
     * Null handlers are skipped. Each non-null handler is wrapped and handed to addChunkListener
     * on its own, in index order, with no hash key, so unlike fillListeners nothing here collapses
     * duplicates.
     */
    private static void fillChunkListeners(DownloadTask task,
            DownloadAidlTask aidlTask) throws RemoteException {
        for (int index = 0; index < aidlTask.getChunkListenerCount(); index++) {
            IDownloadCompleteAidlHandler handler = aidlTask.getChunkListener(index);
            if (handler != null) {
                // Each remote handler gets its own ChunkListener wrapper. A process call on that
                // wrapper that fails remotely raises a BaseException with code 1008.
                task.addChunkListener(wrapChunkListener(handler));
            }
        }
    }
}
