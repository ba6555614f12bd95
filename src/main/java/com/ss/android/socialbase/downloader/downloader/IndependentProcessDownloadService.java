/*
 * Exposes the independent process's download engine to other processes through an AIDL binder that
 * turns each remote call into a call on the local DownloadService. Each method fetches that
 * service again from DownloadServiceProvider instead of caching it. AIDL-typed arguments such as
 * task listeners, notification listeners and int listener types are converted to local forms with
 * DownloadAidlAdapters and DownloadIpcUtils, and local results are converted back where the return
 * type is an AIDL type. The owner flags skip the service and go through DownloadHandlerRouter's
 * per-id cache instead.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ss.android.socialbase.downloader.depend.DownloadAidlFileProvider;
import com.ss.android.socialbase.downloader.depend.DownloadAidlNotificationListener;
import com.ss.android.socialbase.downloader.depend.DownloadAidlProgressListener;
import com.ss.android.socialbase.downloader.depend.DownloadAidlSegment;
import com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener;
import com.ss.android.socialbase.downloader.impls.DownloadServiceProvider;
import com.ss.android.socialbase.downloader.model.DownloadAidlTask;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import downloader.ipc.adapter.DownloadAidlAdapters;
import downloader.ipc.adapter.DownloadIpcUtils;

import java.util.List;

/**
 * The download service of the independent process. Its binder runs each call on this process's
 * engine; a task handed over is rebuilt around the caller's listeners and started here.
 */
public class IndependentProcessDownloadService extends Service {

    /**
     * Created once per service object, so every onBind call returns this same binder and all bound
     * clients reach the same engine.
     */
    private final IBinder binder = new DownloadBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Static, so it keeps no reference to the Service instance; remote calls arrive on binder
     * threads, and these methods add no locking, leaving thread safety to the local service they
     * call.
     */
    private static class DownloadBinder extends AidlDownloadService.Stub {

        /**
         * Looked up on each call rather than stored, so the binder always uses whatever instance
         * the provider returns at that moment.
         */
        private DownloadService local() {
            return DownloadServiceProvider.getService(false);
        }

        @Override
        public void tryDownload(DownloadAidlTask task) {
            // The task is wrapped before submitTask, so the engine only receives the local task
            // type; the call returns no result, so the caller learns nothing here about whether
            // the task was accepted.
            local().submitTask(DownloadAidlAdapters.wrapDownloadTask(task));
        }

        @Override
        public boolean canResume(int id) {
            return local().canResume(id);
        }

        @Override
        public void updateProgress(int id, int chunkIndex, int hostChunkIndex, long curOffset) {
            // chunkIndex and hostChunkIndex pass through unchanged with no range check on this
            // side, so they must already be valid indexes into the task's chunks.
            local().updateProgress(id, chunkIndex, hostChunkIndex, curOffset);
        }

        @Override
        public void updateStatus(int id, int chunkIndex, int hostChunkIndex, int newChunkIndex) {
            local().updateStatus(id, chunkIndex, hostChunkIndex, newChunkIndex);
        }

        @Override
        public void removeTask(int id) {
            local().removeTask(id);
        }

        @Override
        public boolean saveDownloadInfo(DownloadInfo info) {
            // The local service's boolean is returned unchanged, and AIDL marshals it back to the
            // caller.
            return local().saveDownloadInfo(info);
        }

        @Override
        public void saveSegments(int id, List<DownloadChunk> chunks) {
            local().saveSegments(id, chunks);
        }

        @Override
        public void saveChunk(DownloadChunk chunk) {
            local().saveChunk(chunk);
        }

        @Override
        public void resetTask(int id, boolean deleteFile) {
            local().resetTask(id, deleteFile);
        }

        /**
         * This side only keeps the owner flags the main process pushes through setCachedFlag.
         */
        @Override
        public int getTaskStatus(int id) {
            return DownloadHandlerRouter.getInstance().getCachedFlag(id);
        }

        @Override
        public void addDownloadListener(int id, int listenerHashCode, DownloadAidlSegment listener, int listenerType, boolean isMainThread) {
            // listenerHashCode is forwarded unchanged, so it identifies the caller's listener, not
            // the wrapper built here; the int listenerType is converted to the local type first.
            local().addDownloadListener(id, listenerHashCode, DownloadAidlAdapters.wrapTaskListener(listener), DownloadIpcUtils.toListenerType(listenerType), isMainThread);
        }

        @Override
        public void addTaskListener(int id, int listenerHashCode, DownloadAidlSegment listener, int listenerType, boolean isMainThread) {
            local().addTaskListener(id, listenerHashCode, DownloadAidlAdapters.wrapTaskListener(listener), DownloadIpcUtils.toListenerType(listenerType), isMainThread);
        }

        @Override
        public boolean hasDownloadingTask(int id) {
            return local().hasDownloadingTask(id);
        }

        @Override
        public void cancelTask(int id, boolean deleteFile) {
            local().cancelTask(id, deleteFile);
        }

        @Override
        public void clearTaskCache(int id) {
            local().clearTaskCache(id);
        }

        @Override
        public boolean isTaskPaused(int id) {
            return local().isTaskPaused(id);
        }

        @Override
        public void addListenerToTask(int id, int listenerHashCode, DownloadAidlSegment listener, int listenerType, boolean isMainThread, boolean addLast) {
            // addLast is forwarded as is; where the listener ends up among the task's listeners is
            // decided by the local service.
            local().addListenerToTask(id, listenerHashCode, DownloadAidlAdapters.wrapTaskListener(listener), DownloadIpcUtils.toListenerType(listenerType), isMainThread, addLast);
        }

        @Override
        public DownloadAidlFileProvider getFileUriProvider(int id) {
            // The local provider is converted to its AIDL form so it can cross the binder back to
            // the caller.
            return DownloadAidlAdapters.toAidlFileProvider(local().getFileUriProvider(id));
        }

        @Override
        public void registerDownloadListener(DownloadAidlProgressListener listener) {
            local().registerDownloadListener(DownloadAidlAdapters.wrapProgressCallback(listener));
        }

        @Override
        public IDownloadNotificationEventAidlListener getDownloadSettings(int id) {
            // Despite the method's name, the local settings object is converted with
            // toAidlNotificationListener, and the setter below converts the other way.
            return DownloadAidlAdapters.toAidlNotificationListener(local().getDownloadSettings(id));
        }

        @Override
        public void setDownloadSettings(int id, IDownloadNotificationEventAidlListener listener) {
            local().setDownloadSettings(id, DownloadAidlAdapters.wrapNotificationListener(listener));
        }

        @Override
        public DownloadAidlNotificationListener getDownloadNotifier(int id) {
            // The local notifier is converted with toAidlTaskFilter into the AIDL notification
            // listener type.
            return DownloadAidlAdapters.toAidlTaskFilter(local().getDownloadNotifier(id));
        }

        @Override
        public void setCachedFlag(int id, boolean flag) {
            // Writes to DownloadHandlerRouter rather than the service, and getTaskStatus reads
            // this same per-id cache, so a status read before any setCachedFlag for that id has
            // nothing pushed to reflect.
            DownloadHandlerRouter.getInstance().setCachedFlag(id, flag);
        }

        @Override
        public void restartActiveByCategory(List<String> categories) {
            local().restartActiveByCategory(categories);
        }

        @Override
        public void pauseTask(int id) {
            local().pauseTask(id);
        }

        @Override
        public boolean isTaskDownloading(int id) {
            return local().isTaskDownloading(id);
        }

        @Override
        public void resumeTask(int id) {
            local().resumeTask(id);
        }

        @Override
        public void restartTask(int id) {
            local().restartTask(id);
        }

        @Override
        public long getCurrentBytes(int id) {
            return local().getCurrentBytes(id);
        }

        @Override
        public int getStatusCode(int id) {
            return local().getStatusCode(id);
        }

        @Override
        public boolean isTaskFinished(int id) {
            return local().isTaskFinished(id);
        }

        @Override
        public DownloadInfo getDownloadInfo(int id) {
            // A remote caller gets a parceled copy of the info, so changes it makes reach the
            // engine only through updateDownloadInfo or saveDownloadInfo.
            return local().getDownloadInfo(id);
        }

        @Override
        public List<DownloadChunk> getDownloadChunks(int id) {
            return local().getDownloadChunks(id);
        }

        @Override
        public void pauseAll() {
            local().pauseAll();
        }

        @Override
        public List<DownloadInfo> getSuccessDownloadInfos(String mimeType) {
            // mimeType is passed through unchecked; the same holds for the other mime-type
            // filtered lists below.
            return local().getSuccessDownloadInfos(mimeType);
        }

        @Override
        public List<DownloadInfo> getAllDownloadInfos() {
            return local().getAllDownloadInfos();
        }

        @Override
        public List<DownloadInfo> getDownloadingInfos(String mimeType) {
            return local().getDownloadingInfos(mimeType);
        }

        @Override
        public boolean isCacheSynced() {
            // Paired with syncCache: a caller can check this first and then ask for a sync, and
            // both go to the same local service.
            return local().isCacheSynced();
        }

        @Override
        public void syncCache() {
            local().syncCache();
        }

        @Override
        public List<DownloadInfo> getFailedDownloadInfos(String mimeType) {
            return local().getFailedDownloadInfos(mimeType);
        }

        @Override
        public List<DownloadInfo> getDownloadInfoList(String url) {
            return local().getDownloadInfoList(url);
        }

        @Override
        public List<DownloadInfo> getUnCompletedDownloadInfos(String mimeType) {
            return local().getUnCompletedDownloadInfos(mimeType);
        }

        @Override
        public boolean isServiceForeground() {
            return local().isServiceForeground();
        }

        @Override
        public void restartFailedByCategory(List<String> categories) {
            local().restartFailedByCategory(categories);
        }

        @Override
        public boolean updateDownloadInfo(DownloadInfo info) {
            return local().updateDownloadInfo(info);
        }

        @Override
        public void startForeground(int id, Notification notification) {
            local().startForeground(id, notification);
        }

        @Override
        public void stopForeground(boolean removeNotification) {
            // The remote call carries only removeNotification, so the first argument of the local
            // stopForeground is always false; for example, stopForeground(true) here becomes
            // stopForeground(false, true) locally.
            local().stopForeground(false, removeNotification);
        }

        @Override
        public void updateSegments(int id, List<DownloadChunk> chunks) {
            local().updateSegments(id, chunks);
        }

        @Override
        public void updateSegmentBytes(int id, int chunkIndex, long curOffset) {
            local().updateSegmentBytes(id, chunkIndex, curOffset);
        }

        @Override
        public void dispatchStateChanged(int state, int id) {
            // The argument order is state then id, unlike the id-first methods around it, and the
            // call is forwarded in that same order.
            local().dispatchStateChanged(state, id);
        }

        @Override
        public void setTotalBytes(int id, long totalBytes) {
            // totalBytes is forwarded unchecked, so a negative or zero value reaches the local
            // service as is.
            local().setTotalBytes(id, totalBytes);
        }
    }
}
