/*
 * Routes download task operations to one of two DownloadService instances from
 * DownloadServiceProvider.getService, chosen by the boolean passed to it. A per-task owner flag
 * records which side owns a task. It is kept locally in taskFlags and mirrored to the
 * getService(true) service when that service is connected; getStatus reads it and getHandlerForId
 * turns it into a service for the single-task calls. startDownload goes through resolveHandler,
 * which picks the side, moves the task's saved info and chunks across when the owner changes, and
 * records the new owner before submitting. Bulk calls such as pausing, restarting and list queries
 * reach both sides, and most list queries merge the results by task id.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.depend.DownloadChunkInfo;
import com.ss.android.socialbase.downloader.depend.DownloadConfig;
import com.ss.android.socialbase.downloader.depend.DownloadMonitor;
import com.ss.android.socialbase.downloader.depend.DownloadStatusListener;
import com.ss.android.socialbase.downloader.depend.SyncStatusListener;
import com.ss.android.socialbase.downloader.depend.DownloadTaskListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.impls.DownloadHandleService;
import com.ss.android.socialbase.downloader.impls.DownloadServiceProvider;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import downloader.ipc.adapter.DownloadFileUtils;
import downloader.ipc.adapter.FlagChecker;
import sdk.download.core.base.common.monitor.DownloadEventDispatcher;
import sdk.download.common.core.base.constant.ListenerType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Single shared router; callers reach it through getInstance, and all routing state below lives on
 * that one instance.
 */
public class DownloadHandlerRouter {

    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile DownloadHandlerRouter sInstance;

    /**
     * Owner flag per task id: true means the getService(true) side, false the getService(false)
     * side, and a missing key reads as -1 in getCachedFlag. Reads and writes go through the
     * synchronized getter and setter.
     */
    private volatile SparseArray<Boolean> taskFlags = new SparseArray<>();
    /**
     * Bound to the main looper; startDownload uses it to delay submitting a canceled task.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Listeners told onStop by notifyListeners, which locks on this list object while iterating.
     */
    private volatile List<DownloadStatusListener> listeners = new ArrayList<>();

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two threads that both passed the first check from building two routers.
     */
    public static DownloadHandlerRouter getInstance() {
        if (sInstance == null) {
            synchronized (DownloadHandlerRouter.class) {
                if (sInstance == null) {
                    sInstance = new DownloadHandlerRouter();
                }
            }
        }
        return sInstance;
    }

    /**
     * Chooses the service that will run the task, moves its saved state over if the other side
     * handled it before, and records the choice. Returns null for a null task or a task without
     * DownloadInfo, which startDownload reports as error 1003.
     */
    private DownloadService resolveHandler(DownloadTask task) {
        if (task == null) {
            return null;
        }
        DownloadInfo info = task.getDownloadInfo();
        if (info == null) {
            return null;
        }
        // Tasks that need the independent process prefer the getService(true) side. When the process
        // is multi-process or IPC is off, that side is always used, whatever the task asks.
        int desired = info.isNeedIndependentProcess() ? 1 : 0;
        if (DownloadFileUtils.isMultiProcess() || !DownloadFileUtils.isIpcEnabled()) {
            desired = 1;
        }
        // -1 means no owner is known, or multi-process support is off, so no state is moved.
        int cached = getStatus(info.getId());
        // The task was handled by the other service before: move its state over.
        if (cached >= 0 && cached != desired) {
            // Any failure while moving state is swallowed, so the task is still recorded and
            // routed below.
            try {
                // Owner was the true side and the task now wants the false side. The info is read
                // back from the true side after removeTask and saved on the false side, and chunks
                // are copied only when that copy has more than one chunk.
                if (cached == 1) {
                    if (DownloadFileUtils.isIpcEnabled()) {
                        DownloadServiceProvider.getService(true)
                                .removeTask(info.getId());
                        DownloadInfo copy = DownloadServiceProvider.getService(true).getDownloadInfo(info.getId());
                        if (copy != null) {
                            DownloadServiceProvider.getService(false).saveDownloadInfo(copy);
                        }
                        if (copy != null && copy.getChunkCount() > 1) {
                            List<DownloadChunk> chunks = DownloadServiceProvider.getService(true).getDownloadChunks(info.getId());
                            if (chunks != null) {
                                List<DownloadChunk> cloned = DownloadFileUtils.cloneChunks(chunks);
                                DownloadServiceProvider.getService(false).saveSegments(info.getId(), cloned);
                            }
                        }
                    }
                } else if (DownloadFileUtils.isIpcEnabled()) {
                    DownloadServiceProvider.getService(false)
                            .removeTask(info.getId());
                    List<DownloadChunk> chunks = DownloadServiceProvider.getService(false).getDownloadChunks(info.getId());
                    if (chunks != null) {
                        List<DownloadChunk> cloned = DownloadFileUtils.cloneChunks(chunks);
                        DownloadServiceProvider.getService(true).saveSegments(info.getId(), cloned);
                    }
                } else {
                    // Reached when the old owner was the false side and IPC is off, since desired
                    // is then forced to 1. The task is marked canceled and state change 1 is
                    // dispatched, so startDownload delays its submission by 500 ms.
                    task.setCanceled(true);
                    DownloadServiceProvider.getService(true).dispatchStateChanged(1, info.getId());
                }
            } catch (Throwable ignored) {
            }
        }
        // Recorded before returning, so later getStatus calls for this id report the new owner.
        updateDownloadState(info.getId(), desired == 1);
        return DownloadServiceProvider.getService(desired == 1);
    }

    /**
     * Pauses everything on both sides, the getService(false) side first; a null service is
     * skipped.
     */
    public void stopAll() {
        DownloadService nonMain = DownloadServiceProvider.getService(false);
        if (nonMain != null) {
            nonMain.pauseAll();
        }
        DownloadService mainService = DownloadServiceProvider.getService(true);
        if (mainService != null) {
            mainService.pauseAll();
        }
    }

    public int computeTaskId(String url, String savePath) {
        return DownloadComponentManager.generateDownloadId(url, savePath);
    }

    /**
     * Both sides are asked in turn, getService(false) first, and a null service is skipped.
     */
    public void restartFailedByCategory(List<String> categories) {
        DownloadService nonMain = DownloadServiceProvider.getService(false);
        if (nonMain != null) {
            nonMain.restartFailedByCategory(categories);
        }
        DownloadService main = DownloadServiceProvider.getService(true);
        if (main != null) {
            main.restartFailedByCategory(categories);
        }
    }

    /**
     * Only delegates to DownloadComponentManager; nothing is stored in this router.
     */
    public void registerGlobalListener(SyncStatusListener listener) {
        DownloadComponentManager.addDownloadSuccessListener(listener);
    }

    /**
     * Same two-sided pattern as restartFailedByCategory.
     */
    public void restartActiveByCategory(List<String> categories) {
        DownloadService nonMain = DownloadServiceProvider.getService(false);
        if (nonMain != null) {
            nonMain.restartActiveByCategory(categories);
        }
        DownloadService main = DownloadServiceProvider.getService(true);
        if (main != null) {
            main.restartActiveByCategory(categories);
        }
    }

    /**
     * Like the other single-task calls, this goes to the owner from getHandlerForId and does
     * nothing when that is null.
     */
    public void resetTask(int taskId, boolean deleteFile) {
        DownloadService handler = getHandlerForId(taskId);
        if (handler == null) {
            return;
        }
        handler.resetTask(taskId, deleteFile);
    }

    public void removeTask(int taskId) {
        DownloadService handler = getHandlerForId(taskId);
        if (handler == null) {
            return;
        }
        handler.removeTask(taskId);
    }

    public void pauseTask(int taskId) {
        DownloadService handler = getHandlerForId(taskId);
        if (handler == null) {
            return;
        }
        handler.pauseTask(taskId);
    }

    /**
     * Returns 1 or 0 for the owning side, or -1 when unknown. With multi-process support off it is
     * always -1. Outside multi-process mode, a connected getService(true) service answers from its
     * own record; otherwise the local taskFlags cache answers.
     */
    public int getStatus(int taskId) {
        if (!DownloadComponentManager.supportMultiProc()) {
            return -1;
        }
        if (!DownloadFileUtils.isMultiProcess()
                && DownloadServiceProvider.getService(true).isServiceConnected()) {
            return DownloadServiceProvider.getService(true).getTaskStatus(taskId);
        }
        return getCachedFlag(taskId);
    }

    /**
     * Both sides are queried and merged by task id, so a task known to both appears once, with the
     * getService(false) entry kept.
     */
    public List<DownloadInfo> queryDownloadingByMimeType(String mimeType) {
        SparseArray<DownloadInfo> seen = new SparseArray<>();
        DownloadService nonMain = DownloadServiceProvider.getService(false);
        List<DownloadInfo> list1 = nonMain != null ? nonMain.getDownloadingInfos(mimeType) : null;
        DownloadService main = DownloadServiceProvider.getService(true);
        List<DownloadInfo> list2 = main != null ? main.getDownloadingInfos(mimeType) : null;
        return mergeDownloadInfos(list1, list2, seen);
    }

    public List<DownloadInfo> queryInfosByMimeType(String mimeType) {
        SparseArray<DownloadInfo> seen = new SparseArray<>();
        DownloadService nonMain = DownloadServiceProvider.getService(false);
        List<DownloadInfo> list1 = nonMain != null ? nonMain.getUnCompletedDownloadInfos(mimeType) : null;
        DownloadService main = DownloadServiceProvider.getService(true);
        List<DownloadInfo> list2 = main != null ? main.getUnCompletedDownloadInfos(mimeType) : null;
        return mergeDownloadInfos(list1, list2, seen);
    }

    public List<DownloadInfo> querySuccessByMimeType(String mimeType) {
        SparseArray<DownloadInfo> seen = new SparseArray<>();
        DownloadService nonMain = DownloadServiceProvider.getService(false);
        List<DownloadInfo> list1 = nonMain != null ? nonMain.getSuccessDownloadInfos(mimeType) : null;
        DownloadService main = DownloadServiceProvider.getService(true);
        List<DownloadInfo> list2 = main != null ? main.getSuccessDownloadInfos(mimeType) : null;
        return mergeDownloadInfos(list1, list2, seen);
    }

    public DownloadInfo getDownloadInfo(int taskId) {
        DownloadService handler = getHandlerForId(taskId);
        if (handler == null) {
            return null;
        }
        return handler.getDownloadInfo(taskId);
    }

    /**
     * 0 is returned when no owning service is found.
     */
    public int getTaskState(int taskId) {
        DownloadService handler = getHandlerForId(taskId);
        if (handler == null) {
            return 0;
        }
        return handler.getStatusCode(taskId);
    }

    /**
     * Queried by url instead of mime type and merged the same way as the mime type queries.
     */
    public List<DownloadInfo> queryInfosByUrl(String url) {
        SparseArray<DownloadInfo> seen = new SparseArray<>();
        DownloadService nonMain = DownloadServiceProvider.getService(false);
        List<DownloadInfo> list1 = nonMain != null ? nonMain.getDownloadInfoList(url) : null;
        DownloadService main = DownloadServiceProvider.getService(true);
        List<DownloadInfo> list2 = main != null ? main.getDownloadInfoList(url) : null;
        return mergeDownloadInfos(list1, list2, seen);
    }

    /**
     * -1 for an id never flagged, 1 for true, 0 for false.
     */
    public synchronized int getCachedFlag(int taskId) {
        if (taskFlags.get(taskId) == null) return -1;
        return taskFlags.get(taskId) ? 1 : 0;
    }

    /**
     * Id 0 is ignored. Otherwise the task is flagged for the true side only in the local cache,
     * since updateDownloadState is not used here and the connected service is not told, and that
     * service is then started.
     */
    public void markTaskReady(int taskId) {
        if (taskId == 0) {
            return;
        }
        setCachedFlag(taskId, true);
        DownloadService main = DownloadServiceProvider.getService(true);
        if (main == null) {
            return;
        }
        main.startService();
    }

    public DownloadTaskListener getTaskListener(int taskId) {
        DownloadService handler = getHandlerForId(taskId);
        if (handler == null) {
            return null;
        }
        return handler.getDownloadNotifier(taskId);
    }

    public boolean isTaskRunning(int taskId) {
        DownloadService handler = getHandlerForId(taskId);
        if (handler == null) {
            return false;
        }
        return handler.isTaskDownloading(taskId);
    }

    public void resumeTask(int taskId) {
        DownloadService handler = getHandlerForId(taskId);
        if (handler == null) {
            return;
        }
        handler.resumeTask(taskId);
    }

    public DownloadConfig getTaskConfig(int taskId) {
        DownloadService handler = getHandlerForId(taskId);
        if (handler == null) {
            return null;
        }
        return handler.getDownloadSettings(taskId);
    }

    public boolean isTaskPaused(int taskId) {
        DownloadService handler = getHandlerForId(taskId);
        if (handler == null) {
            return false;
        }
        return handler.isTaskPaused(taskId);
    }

    /**
     * A null info returns false before any routing; otherwise the info is saved on the side that
     * owns info.getId().
     */
    public boolean saveDownloadInfo(DownloadInfo info) {
        if (info == null) {
            return false;
        }
        DownloadService handler = getHandlerForId(info.getId());
        if (handler == null) {
            return false;
        }
        return handler.saveDownloadInfo(info);
    }

    public boolean hasTask(int taskId) {
        DownloadService handler = getHandlerForId(taskId);
        if (handler == null) {
            return false;
        }
        return handler.hasDownloadingTask(taskId);
    }

    /**
     * Both services are used directly, and the two lists are concatenated without merging, so an
     * id present on both sides appears twice. If only one list is non-null, that list object
     * itself is returned; if both are null, null is returned.
     */
    public List<DownloadInfo> queryAllInfos(String mimeType) {
        List<DownloadInfo> list1 = DownloadServiceProvider.getService(false).getUnCompletedDownloadInfos(mimeType);
        List<DownloadInfo> list2 = DownloadServiceProvider.getService(true).getUnCompletedDownloadInfos(mimeType);
        if (list1 == null && list2 == null) {
            return null;
        }
        if (list1 != null && list2 != null) {
            List<DownloadInfo> result = new ArrayList<>(list1);
            result.addAll(list2);
            return result;
        }
        return list1 == null ? list2 : list1;
    }

    public List<DownloadInfo> queryFailedByMimeType(String mimeType) {
        SparseArray<DownloadInfo> seen = new SparseArray<>();
        DownloadService nonMain = DownloadServiceProvider.getService(false);
        List<DownloadInfo> list1 = nonMain != null ? nonMain.getFailedDownloadInfos(mimeType) : null;
        DownloadService main = DownloadServiceProvider.getService(true);
        List<DownloadInfo> list2 = main != null ? main.getFailedDownloadInfos(mimeType) : null;
        return mergeDownloadInfos(list1, list2, seen);
    }

    /**
     * With IPC on, the cancel goes to both sides whatever the owner, and FlagChecker only decides
     * the order, with getService(true) first when the flag is set. With IPC off, only the owning
     * side cancels, and then state change 2 is dispatched through the getService(true) service.
     */
    public void cancelTask(int taskId, boolean deleteFile) {
        if (DownloadFileUtils.isIpcEnabled()) {
            if (FlagChecker.isEnabled(8388608)) {
                DownloadService main = DownloadServiceProvider.getService(true);
                if (main != null) {
                    main.cancelTask(taskId, deleteFile);
                }
                DownloadService nonMain = DownloadServiceProvider.getService(false);
                if (nonMain != null) {
                    nonMain.cancelTask(taskId, deleteFile);
                }
            } else {
                DownloadService nonMain = DownloadServiceProvider.getService(false);
                if (nonMain != null) {
                    nonMain.cancelTask(taskId, deleteFile);
                }
                DownloadService main = DownloadServiceProvider.getService(true);
                if (main != null) {
                    main.cancelTask(taskId, deleteFile);
                }
            }
        } else {
            DownloadService handler = getHandlerForId(taskId);
            if (handler != null) {
                handler.cancelTask(taskId, deleteFile);
            }
            DownloadServiceProvider.getService(true).dispatchStateChanged(2, taskId);
        }
    }

    /**
     * A null monitor is registered under key 0; otherwise its hashCode is the listener key.
     */
    public void bindListeners(int taskId, DownloadMonitor monitor, ListenerType listenerType, boolean isMainThread) {
        DownloadService handler = getHandlerForId(taskId);
        if (handler == null) {
            return;
        }
        handler.addDownloadListener(taskId, monitor == null ? 0 : monitor.hashCode(), monitor, listenerType, isMainThread);
    }

    /**
     * The monitor must be non-null here, since its hashCode is taken as the listener key without a
     * check.
     */
    public void bindListenersWithFlags(int taskId, DownloadMonitor monitor, ListenerType listenerType,
            boolean isMainThread, boolean addLast) {
        DownloadService handler = getHandlerForId(taskId);
        if (handler == null) {
            return;
        }
        handler.addListenerToTask(taskId, monitor.hashCode(), monitor, listenerType, isMainThread, addLast);
    }

    /**
     * Same key rule as bindListenersWithFlags, so a null monitor throws NullPointerException.
     */
    public void rebindListeners(int taskId, DownloadMonitor monitor, ListenerType listenerType, boolean isMainThread) {
        DownloadService handler = getHandlerForId(taskId);
        if (handler == null) {
            return;
        }
        handler.addTaskListener(taskId, monitor.hashCode(), monitor, listenerType, isMainThread);
    }

    /**
     * If no service can be resolved, the failure is reported through DownloadEventDispatcher with
     * code 1003 and the task's current status, or 0 when it has no info.
     */
    public void startDownload(DownloadTask task) {
        DownloadService handler = resolveHandler(task);
        if (handler == null) {
            if (task != null) {
                DownloadEventDispatcher.dispatchError(task.getProcessor(), task.getDownloadInfo(),
                        new BaseException(1003, "tryDownload but getDownloadHandler failed"),
                        task.getDownloadInfo() != null ? task.getDownloadInfo().getStatus() : 0);
            }
            return;
        }
        // A canceled task, such as one resolveHandler marked while moving state, is submitted 500
        // ms later on the main looper instead of at once.
        if (task.isCanceled()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.submitTask(task);
                }
            }, 500L);
        } else {
            handler.submitTask(task);
        }
    }

    public DownloadChunkInfo getTaskExtra(int taskId) {
        DownloadService handler = getHandlerForId(taskId);
        if (handler == null) {
            return null;
        }
        return handler.getFileUriProvider(taskId);
    }

    /**
     * Only status 1 outside multi-process mode picks getService(true). A status of -1 or 0 picks
     * getService(false), and so does every status in multi-process mode. For example, status 1
     * with isMultiProcess true gives getService(false).
     */
    public DownloadService getHandlerForId(int taskId) {
        int st = getStatus(taskId);
        return DownloadServiceProvider.getService(
                st == 1 && !DownloadFileUtils.isMultiProcess());
    }

    /**
     * Records the owner locally first, then mirrors it to a connected getService(true) service
     * under the same conditions getStatus uses to read from that service.
     */
    public void updateDownloadState(int taskId, boolean isMain) {
        setCachedFlag(taskId, isMain);
        if (DownloadComponentManager.supportMultiProc()
                && !DownloadFileUtils.isMultiProcess()
                && DownloadServiceProvider.getService(true).isServiceConnected()) {
            DownloadServiceProvider.getService(true).setCachedFlag(taskId, isMain);
        }
        // Only when the service may boot by itself and IPC is off, the handle service is started
        // with the task id. Failures there are printed and not thrown.
        if (!DownloadComponentManager.isAutoBootServiceDisabled()
                && !DownloadFileUtils.isMultiProcess()
                && !DownloadFileUtils.isIpcEnabled()) {
            try {
                Intent intent = new Intent(DownloadComponentManager.getAppContext(),
                        DownloadHandleService.class);
                intent.setAction("com.ss.android.downloader.action.PROCESS_NOTIFY");
                intent.putExtra("extra_download_id", taskId);
                DownloadComponentManager.getAppContext().startService(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the list's lock for the whole loop, so other code locking on the list waits until
     * every onStop call returns; null entries are skipped.
     */
    public void notifyListeners() {
        synchronized (listeners) {
            for (DownloadStatusListener listener : listeners) {
                if (listener != null) {
                    listener.onStop();
                }
            }
        }
    }

    /**
     * The task id is taken from the url and save path, so an unknown pair yields null from the owner.
     */
    public DownloadInfo findDownloadInfo(String url, String savePath) {
        // The computed id is then resolved exactly as in the id-based getDownloadInfo.
        int taskId = computeTaskId(url, savePath);
        DownloadService handler = getHandlerForId(taskId);
        if (handler == null) {
            return null;
        }
        return handler.getDownloadInfo(taskId);
    }

    /**
     * Builds one list with a single entry per task id. For a duplicate id the first list's entry
     * wins, and null entries are dropped. Example: first list [id 5 A] and second list [id 3 B, id
     * 5 C] give [B, A].
     */
    private List<DownloadInfo> mergeDownloadInfos(List<DownloadInfo> mainList, List<DownloadInfo> nonMainList, SparseArray<DownloadInfo> seen) {
        List<DownloadInfo> result = new ArrayList<>();
        if (mainList != null) {
            Iterator<DownloadInfo> iterator = mainList.iterator();
            while (iterator.hasNext()) {
                DownloadInfo info = iterator.next();
                if (info != null && seen.get(info.getId()) == null) {
                    seen.put(info.getId(), info);
                }
            }
        }
        if (nonMainList != null) {
            Iterator<DownloadInfo> iterator = nonMainList.iterator();
            while (iterator.hasNext()) {
                DownloadInfo info = iterator.next();
                if (info != null && seen.get(info.getId()) == null) {
                    seen.put(info.getId(), info);
                }
            }
        }
        // SparseArray keeps its keys sorted, so walking keyAt returns the entries in ascending id
        // order.
        for (int i = 0; i < seen.size(); i++) {
            DownloadInfo item = seen.get(seen.keyAt(i));
            result.add(item);
        }
        return result;
    }

    /**
     * Overwrites any earlier flag for the id.
     */
    public synchronized void setCachedFlag(int taskId, boolean enable) {
        taskFlags.put(taskId, enable);
    }

}
