/*
 * Gives apps one singleton entry point to the download engine. Static init wires
 * DownloadComponentManager and installs DownloadFactory when no creator is set. Most control and
 * query calls are forwarded unchanged to DownloadHandlerRouter's singleton, keyed by int id, url
 * or mime type. The object's own state is a save path and a temp path, turned into Files on demand
 * by ensureDir. getInstance runs init before publishing the instance, and with() runs init on each
 * call and then returns a new DownloadTask.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import sdk.download.common.core.base.constant.ListenerType;
import downloader.ipc.adapter.FlagChecker;

import java.io.File;
import java.util.List;

/**
 * The engine's public face: starts tasks, controls and queries them by id, url or mime type.
 */
public class Downloader {
    /**
     * Being volatile, the double-checked read in getInstance does not see a half-built instance.
     */
    private static volatile Downloader instance;

    /**
     * Set only through setSaveDir, which ignores empty input; while it is null, getGlobalSaveDir
     * returns null.
     */
    private String savePath;
    private String tempPath;

    // Creates the directory if missing; an existing plain file at the path is replaced only when needValid is set.
    private File ensureDir(String dir, boolean needValid) {
        // An empty or null path yields null before any File is made, as getGlobalSaveDir does when
        // no save dir was ever set.
        if (android.text.TextUtils.isEmpty(dir)) {
            return null;
        }
        File saveDir = null;
        try {
            saveDir = new File(dir);
            // The booleans from mkdirs and delete are not read, and a Throwable from any step is
            // caught, so the File built by then is returned whether or not the directory now
            // exists.
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            } else if (!saveDir.isDirectory()) {
                // Without needValid, a plain file at the path is left alone and null tells the
                // caller there is no usable directory; getTempDir uses this mode.
                if (!needValid) {
                    return null;
                }
                // getGlobalSaveDir takes this path, so a plain file sitting at the save path is
                // deleted and a directory is made in its place.
                saveDir.delete();
                saveDir.mkdirs();
            }
        } catch (Throwable ignored) {
        }
        return saveDir;
    }

    public static Downloader getInstance(Context context) {
        // The outer unsynchronized check skips the lock once the instance is set, and the inner
        // check stops two racing callers from both running init and creating an instance.
        if (instance == null) {
            synchronized (Downloader.class) {
                if (instance == null) {
                    // init runs before the instance is assigned, so any caller that sees a
                    // non-null instance finds the components already set up.
                    init(context);
                    instance = new Downloader();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the engine up with its default components; later calls change nothing.
     */
    public static void init(Context context) {
        // Only fills in the default creator when none is set, so a creator installed earlier is
        // kept.
        if (DownloadComponentManager.getIndependentServiceCreator() == null) {
            DownloadComponentManager.setIndependentServiceCreator(new DownloadFactory());
        }
        DownloadComponentManager.initComponents(new ComponentConfig(context));
    }

    /**
     * Sets the engine up with the config; once it is set up, cover applies what the config sets.
     */
    public static void init(ComponentConfig config, boolean cover) {
        // Before setup, or without cover, this takes the same initComponents path as
        // init(Context).
        if (cover && DownloadComponentManager.isComponentInitialized()) {
            DownloadComponentManager.initComponentsSync(config);
        } else {
            DownloadComponentManager.initComponents(config);
        }
    }

    public static DownloadTask with(Context context) {
        // Calls init on every use, then returns a fresh DownloadTask with no tie to any Downloader
        // instance.
        Downloader.init(context);

        return new DownloadTask();
    }

    public com.ss.android.socialbase.downloader.depend.DownloadConfig getDownloadConfig(int id) {
        return DownloadHandlerRouter.getInstance().getTaskConfig(id);
    }

    public boolean isDownloading(int id) {
        return DownloadHandlerRouter.getInstance().hasTask(id);
    }

    public void cancel(int downloadId) {
        // Defaults deleteFile to true.
        cancel(downloadId, true);
    }

    public void cancel(int id, boolean deleteFile) {
        DownloadHandlerRouter.getInstance().cancelTask(id, deleteFile);
    }

    public void restart(int id) {
        // restart and resume both reach the same resumeTask call on the router.
        DownloadHandlerRouter.getInstance()
                .resumeTask(id);
    }

    public DownloadInfo getDownloadInfo(int id) {
        return DownloadHandlerRouter.getInstance().getDownloadInfo(id);
    }

    public com.ss.android.socialbase.downloader.depend.DownloadChunkInfo getChunkInfo(int id) {
        return DownloadHandlerRouter.getInstance().getTaskExtra(id);
    }

    public DownloadInfo getDownloadInfo(String url, String savePath) {
        return DownloadHandlerRouter.getInstance().findDownloadInfo(url, savePath);
    }

    public List<DownloadInfo> getDownloadInfoList(String url) {
        return DownloadHandlerRouter.getInstance().queryInfosByUrl(url);
    }

    public List<DownloadInfo> getDownloadingInfos(String mimeType) {
        return DownloadHandlerRouter.getInstance().queryDownloadingByMimeType(mimeType);
    }

    public File getGlobalSaveDir() {
        return ensureDir(savePath, true);
    }

    public DownloadCallback getDownloadCallback() {
        return DownloadComponentManager.getDownloadCallback();
    }

    public File getTempDir() {
        return ensureDir(tempPath, false);
    }

    public int getDownloadStatus(int id) {
        return DownloadHandlerRouter.getInstance().getTaskState(id);
    }

    public List<DownloadInfo> getDownloadInfos(String mimeType) {
        return DownloadHandlerRouter.getInstance().queryInfosByMimeType(mimeType);
    }

    public boolean isDownloadCompleted(int id) {
        // True only when getTaskState returns exactly -3; every other value gives false.
        return DownloadHandlerRouter.getInstance().getTaskState(id) == -3;
    }

    public List<DownloadInfo> getFinishedDownloadInfos(String mimeType) {
        return DownloadHandlerRouter.getInstance().querySuccessByMimeType(mimeType);
    }

    public boolean saveDownloadInfo(DownloadInfo downloadInfo) {
        return DownloadHandlerRouter.getInstance().saveDownloadInfo(downloadInfo);
    }

    @Deprecated
    public void pauseAllTasks(int id) {
        DownloadHandlerRouter.getInstance().bindListeners(id, null, ListenerType.MAIN, true);
    }

    public void removeTask(int id) {
        DownloadHandlerRouter.getInstance().removeTask(id);
    }

    public boolean isTaskRunning(int id) {
        // With flag 4194304 enabled the lookup is serialized on this instance.
        if (FlagChecker.isEnabled(4194304)) {
            synchronized (Downloader.this) {
                return DownloadHandlerRouter.getInstance().isTaskRunning(id);
            }
        }
        return DownloadHandlerRouter.getInstance().isTaskRunning(id);
    }

    public void clearAllTasks() {
        DownloadHandlerRouter.getInstance().stopAll();
    }

    public void registerListener(com.ss.android.socialbase.downloader.depend.SyncStatusListener globalListener) {
        DownloadHandlerRouter.getInstance().registerGlobalListener(globalListener);
    }

    public void restartFailedByCategory(List<String> categories) {
        DownloadHandlerRouter.getInstance().restartFailedByCategory(categories);
    }

    public void pause(int id) {
        DownloadHandlerRouter.getInstance().pauseTask(id);
    }

    public void restartActiveByCategory(List<String> categories) {
        DownloadHandlerRouter.getInstance().restartActiveByCategory(categories);
    }

    public void setSaveDir(String path) {
        // Null or empty input is ignored and the previous path is kept, so setSaveDir("") never
        // clears it.
        if (!android.text.TextUtils.isEmpty(path)) {
            savePath = path;
        }
    }

    public void resume(int id) {
        DownloadHandlerRouter.getInstance().resumeTask(id);
    }

    @Deprecated
    public void startDownload(int id, com.ss.android.socialbase.downloader.depend.DownloadListener callback) {
        // A null callback returns at once without calling the router.
        if (callback == null) {
            return;
        }
        DownloadHandlerRouter.getInstance().rebindListeners(id, callback, ListenerType.MAIN, true);
    }

    @Deprecated
    public void startDownloadWithCheck(int id, com.ss.android.socialbase.downloader.depend.DownloadListener callback, boolean force) {
        // Applies the same null guard, and force is passed to bindListenersWithFlags as its last
        // argument.
        if (callback == null) {
            return;
        }
        DownloadHandlerRouter.getInstance().bindListenersWithFlags(id, callback, ListenerType.MAIN, true, force);
    }

    public void setDownloadCallback(DownloadCallback callback) {
        // The callback is stored in DownloadComponentManager, not in this instance, and
        // getDownloadCallback reads it back from there.
        DownloadComponentManager.setDownloadCallback(callback);
    }
}
