/*
 * Forwards download-cache operations from the DownloadEngine interface to a store behind a bound
 * service, reached through the binder interface CacheContract. The constructor starts and binds
 * that service. onServiceConnected then stores the proxy, replays any listener parked by
 * registerCallback, releases connectedLatch and links a death recipient that may schedule a
 * throttled rebind or a delayed failure notice. Most methods read remoteService once, call it only
 * when it is non-null, and turn a RemoteException into a printed stack trace plus a default of
 * null, false or nothing. restoreAll waits on the latch and then asks for a reload whose results
 * come back through the registered listener.
 */
package com.ss.android.socialbase.downloader.cache;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.DownloadEngine;
import com.ss.android.socialbase.downloader.downloader.SqlDownloadCacheService;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.writer.DownloadSegment;
import downloader.ipc.adapter.DownloadFileUtils;
import sdk.download.core.base.common.log.DownloadLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SqlDownloadCacheAidlWrapper implements ServiceConnection, DownloadEngine {

    /**
     * Static, so it is shared by every instance in the process; it is set true on connect and
     * false on disconnect or binder death, and both connectionFailedRunnable and rebindIfAllowed
     * read it.
     */
    private static boolean isServiceConnected;
    /**
     * Wall-clock time in milliseconds of the last scheduled rebind; it starts at 0, so the 15000
     * ms spacing check passes for the first rebind.
     */
    private static long lastBindTime;
    /**
     * Count of scheduled rebinds, which this class only ever increments; the check refuses once it
     * exceeds 5, so counts 0 through 5 pass and at most six rebinds are scheduled per process.
     */
    private static int bindAttempts;
    /**
     * Bound to the main looper, so delayed rebinds and the failure notice run on the main thread.
     */
    private Handler mainHandler;

    /**
     * Binder proxy to the store; it is null until onServiceConnected and set back to null by
     * onServiceDisconnected.
     */
    @Nullable
    private CacheContract remoteService;
    /**
     * Receives onConnectionFailed; it may be null, and every use checks for that first.
     */
    private DownloadComponentManager.IndependentServiceCreator.InitCallback downloadCallback;
    /**
     * Listener held by registerCallback while no proxy exists; it is read and written under the
     * monitor on this.
     */
    private DownloadListener pendingCallback;
    /**
     * Posted 2000 ms after a binder death that gets no rebind and removed by onServiceConnected,
     * so a reconnect within that delay cancels the notice; it also rechecks the flag when it runs.
     */
    private Runnable connectionFailedRunnable;
    /**
     * Created with count 1 and never replaced, so only the first connection releases it; after
     * that every await returns at once, even while disconnected.
     */
    private CountDownLatch connectedLatch;

    public SqlDownloadCacheAidlWrapper() {
        // The handler and latch are created before binding because the connection callbacks use
        // both.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.pendingCallback = null;
        this.connectionFailedRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isServiceConnected && downloadCallback != null) {
                    downloadCallback.onConnectionFailed();
                }
            }
        };
        this.connectedLatch = new CountDownLatch(1);
        // Passes this as the ServiceConnection, so onServiceConnected and onServiceDisconnected
        // arrive on this instance.
        SqlDownloadCacheService.startServiceAndBind(DownloadComponentManager.getAppContext(), this);
    }

    /**
     * Returns true only when it has posted a rebind; a false result tells binderDied to schedule
     * the failure notice instead. Example: a death 10000 ms after the last rebind is refused
     * because 10000 < 15000.
     */
    private boolean rebindIfAllowed() {
        // On API level 26 and above this never rebinds, so a binder death always falls through to
        // the failure path.
        if (Build.VERSION.SDK_INT >= 26) {
            return false;
        }
        if (isServiceConnected) {
            return false;
        }
        if (bindAttempts > 5) {
            DownloadLogger.w("SqlDownloadCacheAidlWra", "bindMainProcess: bind too many times!!! ");
            return false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastBindTime < 15000) {
            DownloadLogger.w("SqlDownloadCacheAidlWra", "bindMainProcess: time too short since last bind!!! ");
            return false;
        }
        // Attempt count and time are recorded when the rebind is scheduled, not when it completes,
        // so a bind that never connects still counts.
        bindAttempts++;
        lastBindTime = currentTimeMillis;
        // The rebind runs 1000 ms later on the main thread and reuses this instance as the
        // connection.
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SqlDownloadCacheService.startServiceAndBind(DownloadComponentManager.getAppContext(), SqlDownloadCacheAidlWrapper.this);
            }
        }, 1000L);
        return true;
    }

    @Override
    public void ignoreInfo(DownloadInfo info) {
        try {
            // Copying the field into a local means a disconnect that nulls the field after the
            // check cannot turn the call into a null dereference.
            CacheContract remote = this.remoteService;
            if (remote != null) {
                remote.ignoreInfo(info);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateChunkOffsetAsync(int id, int chunkIndex, int hostChunkIndex, long curOffset) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                remote.updateChunkOffsetAsync(id, chunkIndex, hostChunkIndex, curOffset);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateChunkIndexAsync(int id, int chunkIndex, int hostChunkIndex, int newChunkIndex) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                remote.updateChunkIndexAsync(id, chunkIndex, hostChunkIndex, newChunkIndex);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public DownloadInfo markInvalid(int id) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.markInvalid(id);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void replaceChunks(int id, List<DownloadChunk> chunks) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                remote.replaceChunks(id, chunks);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void insertChunkAsync(DownloadChunk chunk) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                remote.insertChunkAsync(chunk);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void requestReload() {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                remote.requestReload();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the listener on the remote store when connected, otherwise parks it until
     * onServiceConnected. Passing null clears it. A newer listener replaces a parked one.
     */
    public void registerCallback(DownloadListener listener) {
        // Shares the monitor with the replay in onServiceConnected, so a listener either reaches
        // the live proxy here or is parked where that replay will read it.
        synchronized (this) {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                try {
                    remote.setListener(listener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Cleared even when setListener threw, so a listener that failed to install is not
                // replayed on a later connection.
                this.pendingCallback = null;
            } else {
                // A null listener parked here clears any earlier one, and the replay skips null.
                this.pendingCallback = listener;
            }
        }
    }

    /**
     * May be set after construction; the failure runnable and death recipient read the field only
     * when they run.
     */
    public void setDownloadCallback(DownloadComponentManager.IndependentServiceCreator.InitCallback callback) {
        this.downloadCallback = callback;
    }

    @Override
    public List<DownloadSegment> getSegmentList(int downloadId) {
        return getChunkList(downloadId);
    }

    @Override
    public DownloadInfo markPaused(int id, long currentBytes) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.markPaused(id, currentBytes);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<DownloadSegment> getChunkList(int downloadId) {
        return null;
    }

    @Override
    public void insertChunk(DownloadChunk chunk) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                remote.insertChunk(chunk);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void restoreAll(final SparseArray<DownloadInfo> infos, final SparseArray<List<DownloadChunk>> chunks, final DownloadCompleteCallback callback) {
        DownloadComponentManager.getCpuExecutor().submit(new Runnable() {
            @Override
            public void run() {
                boolean timedOut = false;
                // Registered before the wait, so while disconnected it is parked and installed by
                // onServiceConnected before the latch opens.
                registerCallback(new DownloadListener.LoadCallback() {
                    @Override
                    public void onLoaded(Map<Integer, DownloadInfo> infoMap, Map<Integer, List<DownloadChunk>> chunkMap) {
                        // Merges the remote maps into the caller's own sparse arrays.
                        DownloadFileUtils.mergeInto(infos, infoMap);
                        DownloadFileUtils.mergeInto(chunks, chunkMap);
                        callback.onComplete();
                        // Unregistering after delivery stops a later reload from merging into the
                        // arrays again or calling onComplete a second time.
                        registerCallback(null);
                    }
                });
                try {
                    // Waits at most 5000 ms for the remote store to connect; await returns false
                    // on timeout, so timedOut is true only when the latch was never counted
                    // down. If the wait is interrupted, the exception is printed and the flag
                    // stays false.
                    timedOut = !connectedLatch.await(5000L, TimeUnit.MILLISECONDS);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // On a timeout the listener is dropped, so a late connection does not deliver
                // results to a caller that has already been told loading is complete.
                if (timedOut) {
                    registerCallback(null);
                }
                // Requested even after a timeout; if the proxy is still null it does nothing.
                // Example: connecting at 1200 ms makes await return true, and completion then
                // comes through onLoaded; with no connection by 5000 ms, onComplete runs directly
                // and the arrays are left unchanged.
                requestReload();
                if (timedOut && callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    @Override
    public boolean updateSegments(int id, Map<Long, DownloadSegment> segmentMap) {
        return false;
    }

    @Override
    public List<DownloadInfo> queryByUrl(String url) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.queryByUrl(url);
            }
            return null;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public DownloadInfo queryInfo(int id) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.queryInfo(id);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Map<Long, DownloadSegment> getSegments(int downloadId) {
        return null;
    }

    @Override
    public List<DownloadInfo> queryCompletedByMimeType(String mimeType) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.queryCompletedByMimeType(mimeType);
            }
            return null;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<DownloadInfo> queryFailedByMimeType(String mimeType) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.queryFailedByMimeType(mimeType);
            }
            return null;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean deleteInfo(int downloadId) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.deleteInfo(downloadId);
            }
            return false;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean removeTask(int id) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.removeTask(id);
            }
            return false;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public DownloadInfo peekInfo(int id) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.peekInfo(id);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo markStarted(int id) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.markStarted(id);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo markPrepared(int id) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.markPrepared(id);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onServiceConnected(ComponentName name, final IBinder service) {
        // The flag is set before the proxy is converted, so it reads true even if asInterface
        // throws and remoteService keeps its previous value.
        isServiceConnected = true;
        // Cancels a failure notice still pending from an earlier binder death.
        this.mainHandler.removeCallbacks(this.connectionFailedRunnable);
        try {
            this.remoteService = CacheContract.CacheBase.asInterface(service);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Replays the listener parked before the connection, then links the death recipient.
        DownloadComponentManager.getCpuExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // The binder call to setListener runs on the executor under the shared monitor,
                // off the main thread that delivers this callback.
                synchronized (SqlDownloadCacheAidlWrapper.this) {
                    try {
                        // pendingCallback is not cleared after the replay, so it is installed
                        // again on any later connection.
                        if (pendingCallback != null && remoteService != null) {
                            remoteService.setListener(pendingCallback);
                        }
                    } catch (Throwable ex) {
                        DownloadLogger.e("SqlDownloadCacheAidlWra", "onServiceConnected fail", ex);
                        if (downloadCallback != null) {
                            downloadCallback.onConnectionFailed();
                        }
                    } finally {
                        // Placed in finally so the latch opens even when setListener throws, which
                        // lets restoreAll stop waiting.
                        connectedLatch.countDown();
                        IBinder.DeathRecipient recipient = new IBinder.DeathRecipient() {
                                @Override
                                public void binderDied() {
                                    // Only the static flag is reset here; remoteService keeps the
                                    // dead proxy until onServiceDisconnected clears it.
                                    isServiceConnected = false;
                                    // When rebindIfAllowed schedules a rebind, no failure is
                                    // reported here; connectionFailedRunnable is posted only when
                                    // no rebind will happen and a listener exists.
                                    if (!rebindIfAllowed() && downloadCallback != null) {
                                        mainHandler.postDelayed(connectionFailedRunnable, 2000L);
                                    }
                                }
                            };
                        try {
                            // Flags 0 is the standard value for linkToDeath.
                            service.linkToDeath(recipient, 0);
                        } catch (Throwable e) {
                            // The service died before the recipient was linked: handled as its death.
                            recipient.binderDied();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.remoteService = null;
        isServiceConnected = false;
    }

    @Override
    public void updateChunkOffsetByIndex(int id, int chunkIndex, long curOffset) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                remote.updateChunkOffsetByIndex(id, chunkIndex, curOffset);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteSegments(int id) {
    }

    @Override
    public List<DownloadInfo> queryDownloadingByMimeType(String mimeType) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.queryDownloadingByMimeType(mimeType);
            }
            return null;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<DownloadChunk> queryChunks(int downloadId) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.queryChunks(downloadId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void deleteChunks(int downloadId) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                remote.deleteChunks(downloadId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports false when disconnected, so an unreachable store looks as if it has not synced.
     */
    @Override
    public boolean awaitCacheSynced() {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.awaitCacheSynced();
            }
            return false;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public DownloadInfo updateChunkCount(int id, int count) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.updateChunkCount(id, count);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<DownloadInfo> queryAllInfos() {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.queryAllInfos();
            }
            return null;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void clearAllAsync() {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                remote.clearAllAsync();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports false when disconnected, so a lost connection reads as a store that has not synced.
     */
    @Override
    public boolean isCacheSynced() {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.isCacheSynced();
            }
            return false;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean saveInfoAsync(DownloadInfo info) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.saveInfoAsync(info);
            }
            return false;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public DownloadInfo markFailed(int id, long currentBytes) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.markFailed(id, currentBytes);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo markCompleted(int id, long currentBytes) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.markCompleted(id, currentBytes);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo markReady(int id, long totalBytes, String eTag, String name) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.markReady(id, totalBytes, eTag, name);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DownloadInfo markRunning(int id, long currentBytes) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                return remote.markRunning(id, currentBytes);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void ignoreChunks(int id, List<DownloadChunk> chunks) {
        try {
            CacheContract remote = this.remoteService;
            if (remote != null) {
                remote.ignoreChunks(id, chunks);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
