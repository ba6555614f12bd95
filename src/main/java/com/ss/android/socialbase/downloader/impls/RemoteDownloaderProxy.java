/*
 * Implements DownloadService by handing each call to an AIDL interface kept in aidlService, which
 * onBindService sets and onServiceDisconnected clears. Each method checks that field first and,
 * when it is null, either delegates to a DownloadProxyImpl, returns a fixed default (false, 0,
 * null or a cached flag) or does nothing. A RemoteException from the binder is printed and
 * replaced by the same kind of default, so it never reaches callers. Task attach and detach,
 * notification cancelling and service start go through the independent-process service handler
 * instead of the binder. When listener sync is needed, binding also registers a progress listener
 * that moves chunk records between the two services from DownloadServiceProvider.
 */
package com.ss.android.socialbase.downloader.impls;

import downloader.ipc.adapter.DownloadAidlAdapters;
import downloader.ipc.adapter.DownloadFileUtils;
import sdk.download.common.core.base.constant.ListenerType;
import sdk.download.core.base.common.log.DownloadLogger;

import android.app.Notification;
import android.os.IBinder;
import android.os.RemoteException;

import com.ss.android.socialbase.downloader.depend.DownloadChunkInfo;
import com.ss.android.socialbase.downloader.depend.DownloadConfig;
import com.ss.android.socialbase.downloader.depend.DownloadMonitor;
import com.ss.android.socialbase.downloader.depend.DownloadProgressListener;
import com.ss.android.socialbase.downloader.depend.DownloadTaskListener;
import com.ss.android.socialbase.downloader.downloader.AidlDownloadService;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.DownloadHandlerRouter;
import com.ss.android.socialbase.downloader.downloader.DownloadService;
import com.ss.android.socialbase.downloader.downloader.DownloadServiceHandler;
import com.ss.android.socialbase.downloader.downloader.DownloadSyncManager;
import com.ss.android.socialbase.downloader.downloader.IndependentProcessDownloadService;
import com.ss.android.socialbase.downloader.downloader.ServiceBinder;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.util.List;

// Forwards calls to the download service of the independent process; while that service
// is not bound, most calls fall back to the local service or are skipped.
public class RemoteDownloaderProxy implements DownloadService, ServiceBinder {
    /**
     * Null means not bound, and isServiceConnected reports exactly that. It is volatile so that a
     * value written by onBindService or onServiceDisconnected is seen by threads calling the other
     * methods.
     */
    private volatile AidlDownloadService aidlService;

    /**
     * Used for attachTask, detachTask, stopById and startService, which do not depend on
     * aidlService.
     */
    private DownloadServiceHandler<IndependentProcessDownloadService> serviceHandler;
    /**
     * Only the three foreground methods log with this tag.
     */
    private static final String TAG = "RemoteDownloaderProxy";

    /**
     * Created once per proxy and used only by methods that fall back while aidlService is null.
     * Methods without a fallback never touch it.
     */
    private DownloadService localService = new DownloadProxyImpl();

    public RemoteDownloaderProxy() {
        // The handler must be fetched before setServiceBinder, because the next line calls it.
        this.serviceHandler = DownloadComponentManager.getIndependentServiceHandler();
        // Registers this object as the handler's ServiceBinder. onBindService and
        // onServiceDisconnected are the ServiceBinder methods that set and clear aidlService.
        this.serviceHandler.setServiceBinder(this);
    }

    /**
     * Returns false when unbound, with no local fallback. This differs from the update and save
     * methods below.
     */
    @Override
    public boolean canResume(int id) {
        if (this.aidlService == null) {
            return false;
        }
        try {
            return this.aidlService.canResume(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * When unbound, the update goes to localService. When bound but the call throws, the update is
     * dropped and is not retried locally.
     */
    @Override
    public void updateProgress(int id, int chunkIndex, int hostChunkIndex, long curOffset) {
        if (this.aidlService == null) {
            this.localService.updateProgress(id, chunkIndex, hostChunkIndex, curOffset);
            return;
        }
        try {
            this.aidlService.updateProgress(id, chunkIndex, hostChunkIndex, curOffset);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateStatus(int id, int chunkIndex, int hostChunkIndex, int newChunkIndex) {
        if (this.aidlService == null) {
            this.localService.updateStatus(id, chunkIndex, hostChunkIndex, newChunkIndex);
            return;
        }
        try {
            this.aidlService.updateStatus(id, chunkIndex, hostChunkIndex, newChunkIndex);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeTask(int id) {
        if (this.aidlService == null) {
            this.localService.removeTask(id);
            return;
        }
        try {
            this.aidlService.removeTask(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false both when the remote call throws and whenever the chosen service returns
     * false.
     */
    @Override
    public boolean saveDownloadInfo(DownloadInfo downloadInfo) {
        if (this.aidlService == null) {
            return this.localService.saveDownloadInfo(downloadInfo);
        }
        try {
            return this.aidlService.saveDownloadInfo(downloadInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same routing as saveChunk: local when unbound, dropped on a RemoteException.
     */
    @Override
    public void saveSegments(int id, List<DownloadChunk> list) {
        if (this.aidlService == null) {
            this.localService.saveSegments(id, list);
            return;
        }
        try {
            this.aidlService.saveSegments(id, list);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveChunk(DownloadChunk downloadChunk) {
        if (this.aidlService == null) {
            this.localService.saveChunk(downloadChunk);
            return;
        }
        try {
            this.aidlService.saveChunk(downloadChunk);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty body, so the change reaches neither service.
     */
    @Override
    public void onDownloadInfoChanged(DownloadInfo downloadInfo) {
    }

    /**
     * A null task is ignored. Otherwise the handler attaches it whether or not aidlService is set.
     */
    @Override
    public void submitTask(DownloadTask downloadTask) {
        if (downloadTask == null) {
            return;
        }
        if (this.serviceHandler != null) {
            this.serviceHandler.attachTask(downloadTask);
        }
    }

    /**
     * Unlike removeTask, there is no local fallback. The reset is skipped while unbound.
     */
    @Override
    public void resetTask(int id, boolean deleteFile) {
        if (this.aidlService == null) {
            return;
        }
        try {
            this.aidlService.resetTask(id, deleteFile);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * While unbound, the status comes from DownloadHandlerRouter's cached flag, not from
     * localService. A failed remote call returns -1 instead.
     */
    @Override
    public int getTaskStatus(int id) {
        if (this.aidlService == null) {
            return DownloadHandlerRouter.getInstance().getCachedFlag(id);
        }
        try {
            return this.aidlService.getTaskStatus(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The listener is not queued while unbound, so a listener added before binding never reaches
     * the remote service.
     */
    @Override
    public void addDownloadListener(int id, int listenerHashCode, DownloadMonitor downloadMonitor, ListenerType listenerType, boolean isMainThread) {
        if (this.aidlService == null) {
            return;
        }
        try {
            // The monitor is wrapped for the binder with a flag that is true for every listener
            // type except SUB. The type travels as its ordinal, so both processes must declare
            // ListenerType in the same order.
            this.aidlService.addDownloadListener(id, listenerHashCode, DownloadAidlAdapters.toAidlTaskListener(downloadMonitor, listenerType != ListenerType.SUB), listenerType.ordinal(), isMainThread);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addTaskListener(int id, int listenerHashCode, DownloadMonitor downloadMonitor, ListenerType listenerType, boolean isMainThread) {
        if (this.aidlService == null) {
            return;
        }
        try {
            // Same conversion as addDownloadListener: SUB listeners get the false flag, and the
            // type is sent as an ordinal.
            this.aidlService.addTaskListener(id, listenerHashCode, DownloadAidlAdapters.toAidlTaskListener(downloadMonitor, listenerType != ListenerType.SUB), listenerType.ordinal(), isMainThread);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasDownloadingTask(int id) {
        if (this.aidlService == null) {
            return this.localService.hasDownloadingTask(id);
        }
        try {
            return this.aidlService.hasDownloadingTask(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Skipped while unbound, with no local cancel.
     */
    @Override
    public void cancelTask(int id, boolean deleteFile) {
        if (this.aidlService == null) {
            return;
        }
        try {
            this.aidlService.cancelTask(id, deleteFile);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to localService when unbound.
     */
    @Override
    public void clearTaskCache(int id) {
        if (this.aidlService == null) {
            this.localService.clearTaskCache(id);
            return;
        }
        try {
            this.aidlService.clearTaskCache(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isTaskPaused(int id) {
        if (this.aidlService == null) {
            return this.localService.isTaskPaused(id);
        }
        try {
            return this.aidlService.isTaskPaused(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same conversion as addDownloadListener, with addLast passed through unchanged.
     */
    @Override
    public void addListenerToTask(int id, int listenerHashCode, DownloadMonitor downloadMonitor, ListenerType listenerType, boolean isMainThread, boolean addLast) {
        if (this.aidlService == null) {
            return;
        }
        try {
            this.aidlService.addListenerToTask(id, listenerHashCode, DownloadAidlAdapters.toAidlTaskListener(downloadMonitor, listenerType != ListenerType.SUB), listenerType.ordinal(), isMainThread, addLast);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindService(IBinder iBinder) {
        // The field is set before the listener below is registered, because
        // registerDownloadListener returns early while aidlService is null.
        this.aidlService = AidlDownloadService.Stub.asInterface(iBinder);
        // The sync listener is registered only when DownloadFileUtils says listener sync is
        // needed. Each bind registers a new listener.
        if (DownloadFileUtils.needsListenerSync()) {
            registerDownloadListener(new DownloadProgressListener() {
                @Override
                public void onStateChanged(int id, int state) {
                    // Only states 1 and 2 are handled, and any other state is ignored. For state
                    // 1, onSyncStart runs even when there are no chunks to move.
                    if (state == 1) {
                        DownloadSyncManager.getInstance(DownloadComponentManager.getAppContext()).onSyncStart(id);
                        // copy the chunks of the local store into the independent process store
                        List<DownloadChunk> chunks = DownloadServiceProvider.getService(false).getDownloadChunks(id);
                        // A null chunk list means nothing is written to the second service.
                        if (chunks != null) {
                            // updateSegments receives the result of cloneChunks, not the list read
                            // from the first service.
                            List<DownloadChunk> copiedChunks = DownloadFileUtils.cloneChunks(chunks);
                            DownloadServiceProvider.getService(true).updateSegments(id, copiedChunks);
                        }
                    } else if (state == 2) {
                        DownloadSyncManager.getInstance(DownloadComponentManager.getAppContext()).onSyncStop(id);
                    }
                }
            });
        }
    }

    @Override
    public DownloadChunkInfo getFileUriProvider(int id) {
        // Returns null while unbound or after a failed call. Otherwise the binder result is
        // wrapped into the local DownloadChunkInfo type.
        if (this.aidlService == null) {
            return null;
        }
        try {
            return DownloadAidlAdapters.wrapFileProvider(this.aidlService.getFileUriProvider(id));
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void registerDownloadListener(DownloadProgressListener downloadProgressListener) {
        // The listener is dropped while unbound. onBindService calls this only after setting
        // aidlService, so its sync listener is registered.
        if (this.aidlService == null) {
            return;
        }
        try {
            this.aidlService.registerDownloadListener(DownloadAidlAdapters.toAidlProgressCallback(downloadProgressListener));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The remote object is wrapped into a DownloadConfig. Null means unbound or failed.
     */
    @Override
    public DownloadConfig getDownloadSettings(int id) {
        if (this.aidlService == null) {
            return null;
        }
        try {
            return DownloadAidlAdapters.wrapNotificationListener(this.aidlService.getDownloadSettings(id));
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The config is converted for the binder before sending. Nothing is stored while unbound.
     */
    @Override
    public void setDownloadSettings(int id, DownloadConfig downloadConfig) {
        if (this.aidlService == null) {
            return;
        }
        try {
            this.aidlService.setDownloadSettings(id, DownloadAidlAdapters.toAidlNotificationListener(downloadConfig));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The remote result is wrapped into a DownloadTaskListener. Null means unbound or failed.
     */
    @Override
    public DownloadTaskListener getDownloadNotifier(int id) {
        if (this.aidlService == null) {
            return null;
        }
        try {
            return DownloadAidlAdapters.wrapTaskFilter(this.aidlService.getDownloadNotifier(id));
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counterpart of submitTask: detaches through the handler and ignores a null task.
     */
    @Override
    public void unregisterListener(DownloadTask downloadTask) {
        if (downloadTask == null) {
            return;
        }
        if (this.serviceHandler != null) {
            this.serviceHandler.detachTask(downloadTask);
        }
    }

    /**
     * Routed to the handler's stopById and not to the binder, so it does not depend on binding.
     */
    @Override
    public void cancelNotification(int id) {
        if (this.serviceHandler != null) {
            this.serviceHandler.stopById(id);
        }
    }

    /**
     * Falls back to localService when unbound. getTaskStatus reads its unbound value from
     * DownloadHandlerRouter instead.
     */
    @Override
    public void setCachedFlag(int id, boolean flag) {
        if (this.aidlService == null) {
            this.localService.setCachedFlag(id, flag);
            return;
        }
        try {
            this.aidlService.setCachedFlag(id, flag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same local fallback as restartFailedByCategory.
     */
    @Override
    public void restartActiveByCategory(List<String> list) {
        if (this.aidlService == null) {
            this.localService.restartActiveByCategory(list);
            return;
        }
        try {
            this.aidlService.restartActiveByCategory(list);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * pauseTask, resumeTask and restartTask have no fallback and are skipped while unbound.
     */
    @Override
    public void pauseTask(int id) {
        if (this.aidlService == null) {
            return;
        }
        try {
            this.aidlService.pauseTask(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always false while unbound, even if localService has the task running. Compare
     * hasDownloadingTask, which asks localService.
     */
    @Override
    public boolean isTaskDownloading(int id) {
        if (this.aidlService == null) {
            return false;
        }
        try {
            return this.aidlService.isTaskDownloading(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void resumeTask(int id) {
        if (this.aidlService == null) {
            return;
        }
        try {
            this.aidlService.resumeTask(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void restartTask(int id) {
        if (this.aidlService == null) {
            return;
        }
        try {
            this.aidlService.restartTask(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 both when unbound and on failure, so a caller cannot tell these apart from a task
     * with no bytes yet.
     */
    @Override
    public long getCurrentBytes(int id) {
        if (this.aidlService == null) {
            return 0;
        }
        try {
            return this.aidlService.getCurrentBytes(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 0 is returned for both the unbound and the failure case.
     */
    @Override
    public int getStatusCode(int id) {
        if (this.aidlService == null) {
            return 0;
        }
        try {
            return this.aidlService.getStatusCode(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public boolean isTaskFinished(int id) {
        if (this.aidlService == null) {
            return false;
        }
        try {
            return this.aidlService.isTaskFinished(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * When unbound, the record comes from localService. When bound, a failed call returns null,
     * not a local lookup.
     */
    @Override
    public DownloadInfo getDownloadInfo(int id) {
        if (this.aidlService == null) {
            return this.localService.getDownloadInfo(id);
        }
        try {
            return this.aidlService.getDownloadInfo(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same routing as getDownloadInfo: a local list when unbound, null on a remote failure.
     */
    @Override
    public List<DownloadChunk> getDownloadChunks(int id) {
        if (this.aidlService == null) {
            return this.localService.getDownloadChunks(id);
        }
        try {
            return this.aidlService.getDownloadChunks(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Skipped while unbound.
     */
    @Override
    public void pauseAll() {
        if (this.aidlService == null) {
            return;
        }
        try {
            this.aidlService.pauseAll();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public DownloadInfo findDownloadInfo(String url, String savePath) {
        // The id is computed locally by getDownloadId, so only the lookup depends on binding. For
        // example, while unbound, both steps run in this process.
        return getDownloadInfo(getDownloadId(url, savePath));
    }

    /**
     * Falls back to localService while unbound and returns null on a remote failure. The same
     * holds for the other list queries except getDownloadingInfos.
     */
    @Override
    public List<DownloadInfo> getSuccessDownloadInfos(String mimeType) {
        if (this.aidlService == null) {
            return this.localService.getSuccessDownloadInfos(mimeType);
        }
        try {
            return this.aidlService.getSuccessDownloadInfos(mimeType);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<DownloadInfo> getAllDownloadInfos() {
        if (this.aidlService == null) {
            return this.localService.getAllDownloadInfos();
        }
        try {
            return this.aidlService.getAllDownloadInfos();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<DownloadInfo> getDownloadingInfos(String mimeType) {
        // Unlike the other list queries, this one has no local fallback and returns null while
        // unbound.
        if (this.aidlService == null) {
            return null;
        }
        try {
            return this.aidlService.getDownloadingInfos(mimeType);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * false on a remote failure. When unbound, the answer comes from localService.
     */
    @Override
    public boolean isCacheSynced() {
        if (this.aidlService == null) {
            return this.localService.isCacheSynced();
        }
        try {
            return this.aidlService.isCacheSynced();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs the local sync when unbound. On a remote failure nothing is synced.
     */
    @Override
    public void syncCache() {
        if (this.aidlService == null) {
            this.localService.syncCache();
            return;
        }
        try {
            this.aidlService.syncCache();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isServiceConnected() {
        // Reports only whether a binder is held, not whether the remote process still answers.
        return this.aidlService != null;
    }

    @Override
    public void onServiceDisconnected() {
        // After this, every method takes its unbound path until onBindService runs again.
        this.aidlService = null;
    }

    @Override
    public List<DownloadInfo> getFailedDownloadInfos(String mimeType) {
        if (this.aidlService == null) {
            return this.localService.getFailedDownloadInfos(mimeType);
        }
        try {
            return this.aidlService.getFailedDownloadInfos(mimeType);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<DownloadInfo> getDownloadInfoList(String url) {
        if (this.aidlService == null) {
            return this.localService.getDownloadInfoList(url);
        }
        try {
            return this.aidlService.getDownloadInfoList(url);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Starting goes through the handler, so it can be called before any binder exists.
     */
    @Override
    public void startService() {
        if (this.serviceHandler != null) {
            this.serviceHandler.startService();
        }
    }

    @Override
    public boolean isIndependentProcessStarted() {
        // Read from DownloadComponentManager, so the answer is independent of whether this proxy
        // is bound.
        return DownloadComponentManager.isMultiProcessStarted();
    }

    @Override
    public List<DownloadInfo> getUnCompletedDownloadInfos(String mimeType) {
        if (this.aidlService == null) {
            return this.localService.getUnCompletedDownloadInfos(mimeType);
        }
        try {
            return this.aidlService.getUnCompletedDownloadInfos(mimeType);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Logs a warning when unbound and an info line before the remote call.
     */
    @Override
    public boolean isServiceForeground() {
        if (this.aidlService == null) {
            DownloadLogger.warn(TAG, "isServiceForeground, aidlService is null");
            return false;
        }
        DownloadLogger.info(TAG, "aidlService.isServiceForeground");
        try {
            return this.aidlService.isServiceForeground();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int getDownloadId(String url, String savePath) {
        // Computed locally, so a given url and savePath give the same id whether bound or not.
        return DownloadComponentManager.generateDownloadId(url, savePath);
    }

    /**
     * Same routing as restartActiveByCategory.
     */
    @Override
    public void restartFailedByCategory(List<String> list) {
        if (this.aidlService == null) {
            this.localService.restartFailedByCategory(list);
            return;
        }
        try {
            this.aidlService.restartFailedByCategory(list);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routed like saveDownloadInfo: local when unbound, false on a remote failure.
     */
    @Override
    public boolean updateDownloadInfo(DownloadInfo downloadInfo) {
        if (this.aidlService == null) {
            return this.localService.updateDownloadInfo(downloadInfo);
        }
        try {
            return this.aidlService.updateDownloadInfo(downloadInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Logs the id before the call. While unbound, it only logs a warning and the service is not
     * moved to the foreground.
     */
    @Override
    public void startForeground(int id, Notification notification) {
        if (this.aidlService == null) {
            DownloadLogger.warn(TAG, "startForeground, aidlService is null");
            return;
        }
        DownloadLogger.info(TAG, "aidlService.startForeground, id = " + id);
        try {
            this.aidlService.startForeground(id, notification);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only removeNotification is forwarded to the binder, and the first argument is not used.
     */
    @Override
    public void stopForeground(boolean flag, boolean removeNotification) {
        if (this.aidlService == null) {
            DownloadLogger.warn(TAG, "stopForeground, aidlService is null");
            return;
        }
        DownloadLogger.info(TAG, "aidlService.stopForeground");
        try {
            this.aidlService.stopForeground(removeNotification);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * No local fallback, unlike updateSegmentBytes. Segment lists sent while unbound are dropped.
     */
    @Override
    public void updateSegments(int id, List<DownloadChunk> list) {
        if (this.aidlService == null) {
            return;
        }
        try {
            this.aidlService.updateSegments(id, list);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to localService when unbound.
     */
    @Override
    public void updateSegmentBytes(int id, int chunkIndex, long bytes) {
        if (this.aidlService == null) {
            this.localService.updateSegmentBytes(id, chunkIndex, bytes);
            return;
        }
        try {
            this.aidlService.updateSegmentBytes(id, chunkIndex, bytes);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument order (state, then downloadId) is kept as-is in the remote call. Nothing is
     * dispatched while unbound.
     */
    @Override
    public void dispatchStateChanged(int state, int downloadId) {
        if (this.aidlService == null) {
            return;
        }
        try {
            this.aidlService.dispatchStateChanged(state, downloadId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped while unbound, and a failed call leaves the total unset.
     */
    @Override
    public void setTotalBytes(int id, long totalBytes) {
        if (this.aidlService == null) {
            return;
        }
        try {
            this.aidlService.setTotalBytes(id, totalBytes);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
