/*
 * Keeps one downloader per download URL, binding ad models and event listeners to it, and parks
 * downloaders in an idle pool for reuse. bindTask reuses the active downloader for the same URL,
 * or else takes one from the idle pool, or else creates a DownloadController. releaseTask moves a
 * downloader to the pool when its removeListener reports true, and from there, at most once per
 * five minutes, drops idle downloaders that have been unbound for over five minutes.
 * configureTaskFull and setTaskFlag forward settings and clicks to the active downloader for a
 * URL. The dispatch methods post to the main thread and forward each download event to every
 * registered global listener.
 */
package app.download.core;

import app.download.callback.TaskLauncher;
import app.download.core.api.config.DownloadConfigBuilder;
import app.download.callback.Toggle;
import app.download.controller.DownloadApi;
import app.download.controller.DownloadController;
import app.download.model.AdDownloadModel;
import app.download.model.DownloadConfig;
import app.download.model.DownloadControl;
import app.download.model.DownloadEventListener;
import app.download.model.GlobalDownloadListener;
import app.download.settings.AppSettings;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 全局单例的下载管理器。
 * 按下载url保存活跃的下载器{@link DownloadApi}，并复用闲置的下载器。
 * 所有监听器统一使用{@link GlobalDownloadListener}，注册到下载管理器中，事件在主线程中分发。
 */
public class DownloadManager {


    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed manager.
     */
    private static volatile DownloadManager instance;

    /**
     * Pool of downloaders moved here by releaseTask and taken from the front by reuseIdleTask. A
     * CopyOnWriteArrayList lets releaseExpiredTasks iterate while other threads add or remove.
     */
    private final List<DownloadApi> idleTasks = new CopyOnWriteArrayList<>();
    /**
     * Active downloaders keyed by download URL, so each URL maps to one downloader at a time. A
     * later put for the same URL replaces the earlier entry.
     */
    private final Map<String, DownloadApi> activeTasks = new ConcurrentHashMap<>();
    /**
     * Each entry is either a GlobalDownloadListener or a SoftReference to one, depending on the
     * setting at the moment addListener ran. The dispatch methods handle both forms. An entry
     * leaves through removeListener; a cleared reference is just skipped.
     */
    private final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so every dispatch method runs its listener calls on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Time of the last cleanup pass. It starts at 0, so the first cleanIdleTasks call always
     * passes the five-minute check.
     */
    private long lastCleanTime;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so that the size check and remove(0) happen together for concurrent callers. If
     * the pool has emptied since bindTask checked it, this falls back to createTask. bindTask has
     * already ensured the model is non-null with a non-empty URL.
     */
    private synchronized void reuseIdleTask(Context context, int adFlag, DownloadEventListener listener, AdDownloadModel model) {
        if (idleTasks.size() <= 0) {
            createTask(context, adFlag, listener, model);
            return;
        }


        // Takes the downloader that releaseTask added earliest.
        DownloadApi downloadApi = idleTasks.remove(0);
        // Rebinds the reused downloader to the new context, listener and model, then registers it
        // under the new model's URL.
        downloadApi.bindContext(context).putListener(adFlag, listener).setAdModel(model).onBind();
        activeTasks.put(model.getDownloadUrl(), downloadApi);
    }

    private void createTask(Context context, int adFlag, DownloadEventListener listener, AdDownloadModel model) {
        // A null model returns without creating or registering anything.
        if (model == null) return;

        DownloadApi downloadApi = new DownloadController();
        downloadApi
                .bindContext(context)
                .putListener(adFlag, listener)
                .setAdModel(model)
                .onBind();
        activeTasks.put(model.getDownloadUrl(), downloadApi);
    }

    private void cleanIdleTasks() {
        // 一定时间后才清理非用广告下载器的内存占用
        long currentTime = System.currentTimeMillis();
        // Throttles the scan. With the last clean at t=0, a call at 4 minutes returns here, while
        // a call at 6 minutes records the time and continues.
        if ((currentTime - lastCleanTime) < 5 * 60 * 1000) return;
        //这里清理闲置一定时间的广告下载器。
        lastCleanTime = currentTime;
        // The time is recorded even when the pool is empty, so the next scan waits another five
        // minutes.
        if (idleTasks.isEmpty()) return;

        releaseExpiredTasks();
    }

    /**
     * Collects expired downloaders first and removes them in one removeAll. A downloader qualifies
     * only if it is unbound and was unbound more than 300000 ms ago. For example, one unbound at
     * 100000 is released at now=450000, since the gap is 350000. releaseModel runs before it
     * leaves the pool.
     */
    private void releaseExpiredTasks() {
        long currentTime = System.currentTimeMillis();
        List<DownloadApi> expired = new ArrayList<>();
        for (DownloadApi t : idleTasks) {
            if (!t.isBound()
                    && (currentTime - t.getUnbindTime()) > 5 * 60 * 1000) {
                t.releaseModel();
                expired.add(t);
            }
        }
        if (!expired.isEmpty()) idleTasks.removeAll(expired);
    }

    public void dispatchStart(DownloadInfo info, String packageName) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // The iterator is created when the posted task runs, not at post time. A listener
                // added between the two still receives this start event.
                Iterator iterator = DownloadManager.this.listeners.iterator();

                while (iterator.hasNext()) {
                    Object l = iterator.next();
                    if (l instanceof GlobalDownloadListener) {
                        ((GlobalDownloadListener) l).onStart(info, packageName);
                    } else if (l instanceof SoftReference) {
                        SoftReference sr = (SoftReference) l;
                        // A cleared soft reference yields null, which fails the instanceof test,
                        // so that entry is skipped.
                        if (sr.get() instanceof GlobalDownloadListener) {
                            ((GlobalDownloadListener) sr.get()).onStart(info, packageName);
                        }
                    }
                }
            }
        });
    }

    public DownloadController findTask(String url) {
        // Returns null for an empty URL, an empty map, a URL with no entry, or a downloader that
        // is not a DownloadController. Idle downloaders are never found here.
        if (activeTasks == null || activeTasks.size() == 0 || TextUtils.isEmpty(url)) return null;

        DownloadApi downloadApi = activeTasks.get(url);
        if (downloadApi instanceof DownloadController) return (DownloadController) downloadApi;
        return null;
    }

    /**
     * 将下载模型与监听器绑定到下载器中
     *
     * @param context       上下文
     * @param adFlag        广告Flag
     * @param eventListener 下载事件监听器
     * @param adModel       下载模型
     */
    public void bindTask(Context context, int adFlag, DownloadEventListener eventListener, AdDownloadModel adModel) {
        // The URL is the map key, so a model without one cannot be bound.
        if (adModel == null || TextUtils.isEmpty(adModel.getDownloadUrl())) {
            return;
        }

        DownloadApi downloadApi = activeTasks.get(adModel.getDownloadUrl());
        // The URL is already active, so the existing downloader is rebound and this listener is
        // added under adFlag. Several flags can therefore share one downloader.
        if (downloadApi != null) {
            downloadApi.bindContext(context).putListener(adFlag, eventListener).setAdModel(adModel).onBind();
            return;
        }


        // Prefers a pooled downloader over creating a new one.
        if (!idleTasks.isEmpty()) {
            reuseIdleTask(context, adFlag, eventListener, adModel);
        } else {
            createTask(context, adFlag, eventListener, adModel);
        }
    }

    /**
     * Control and config may be null and reach each listener unchanged.
     */
    public void dispatchEvent(AdDownloadModel model, @Nullable DownloadControl control, @Nullable DownloadConfig config) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                Iterator iterator = DownloadManager.this.listeners.iterator();

                while (iterator.hasNext()) {
                    Object l = iterator.next();
                    if (l instanceof GlobalDownloadListener) {
                        ((GlobalDownloadListener) l).onEvent(model, control, config);
                    } else if (l instanceof SoftReference) {
                        SoftReference sr = (SoftReference) l;
                        if (sr.get() instanceof GlobalDownloadListener) {
                            ((GlobalDownloadListener) sr.get()).onEvent(model, control, config);
                        }
                    }
                }
            }
        });
    }

    public void addListener(GlobalDownloadListener listener) {
        if (listener != null) {
            // The setting is read on every call, so entries added before and after it changes can
            // differ in form. A soft reference lets the collector reclaim a listener that nothing
            // else holds. Adding the same listener twice stores two entries, and it then receives
            // each event twice.
            if (AppSettings.empty().getBoolean("fix_listener_oom", false)) {
                this.listeners.add(new SoftReference(listener));
            } else {
                this.listeners.add(listener);
            }
        }

    }

    /**
     * Removes the listener, whether addListener kept it directly or through a soft reference.
     */
    public void removeListener(GlobalDownloadListener listener) {
        // Iterates a snapshot, so removing during the loop is allowed. Every matching entry goes,
        // whether direct or wrapped, including duplicates.
        for (Object l : listeners) {
            if (l == listener || (l instanceof SoftReference && ((SoftReference) l).get() == listener)) {
                listeners.remove(l);
            }
        }
    }


    public void dispatchInfo(DownloadInfo info) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // Same dispatch pattern as dispatchStart, forwarding the download info to onInfo.
                Iterator iterator = DownloadManager.this.listeners.iterator();

                while (iterator.hasNext()) {
                    Object l = iterator.next();
                    if (l instanceof GlobalDownloadListener) {
                        ((GlobalDownloadListener) l).onInfo(info);
                    } else if (l instanceof SoftReference) {
                        SoftReference sr = (SoftReference) l;
                        if (sr.get() instanceof GlobalDownloadListener) {
                            ((GlobalDownloadListener) sr.get()).onInfo(info);
                        }
                    }
                }
            }
        });
    }

    public void dispatchError(DownloadInfo info, BaseException e, final String packageName) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // Same pattern, passing the exception and package name to onError.
                Iterator iterator = DownloadManager.this.listeners.iterator();

                while (iterator.hasNext()) {
                    Object l = iterator.next();
                    if (l instanceof GlobalDownloadListener) {
                        ((GlobalDownloadListener) l).onError(info, e, packageName);
                    } else if (l instanceof SoftReference) {
                        SoftReference sr = (SoftReference) l;
                        if (sr.get() instanceof GlobalDownloadListener) {
                            ((GlobalDownloadListener) sr.get()).onError(info, e, packageName);
                        }
                    }
                }
            }
        });
    }


    /**
     * 将该Flag对应的监听器从下载器中移除
     *
     * @param url  String 下载url
     * @param flag int 广告Flag
     */
    public void releaseTask(String url, int flag) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        DownloadApi downloadApi = activeTasks.get(url);
        if (downloadApi != null) {
            // Only when the downloader reports true for the removed flag does it move to the idle
            // pool and leave the active map. Otherwise it stays active for its other listeners.
            if (downloadApi.removeListener(flag)) {
                idleTasks.add(downloadApi);
                activeTasks.remove(url);
            }
            // The cleanup attempt runs whenever the URL had an active downloader, whether or not
            // it was just idled.
            cleanIdleTasks();
        }
    }




    public void configureTask(
            String url,
            long adId,
            int adFlag,
            DownloadConfig modelConf,
            DownloadControl control
    ) {
        // The short form passes no launcher and no button listener.
        this.configureTaskFull(url, adId, adFlag, modelConf, control, null, null);
    }

    /**
     * 为该url对应的下载器设置配置信息。
     * @param url String 广告下载url
     * @param adId long 广告Id
     * @param adFlag int 广告Flag
     * @param modelConf 其他配置信息
     * @param control 下载控制
     * @param launcher 启动器
     * @param btnListener 按钮监听
     */
    public void configureTaskFull(
            String url,
            long adId,
            int adFlag,
            DownloadConfig modelConf,
            DownloadControl control,
            TaskLauncher launcher,
            Toggle btnListener
    ) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Only an active downloader is configured, so for an unknown or idled URL the call does
        // nothing.
        DownloadApi downloadApi = activeTasks.get(url);
        if (downloadApi != null) {
            // All setters run before handleAction(adFlag), so the action sees the new id, config,
            // control and listeners.
            downloadApi.
                    setModelId(adId).
                    setModelConfig(modelConf).
                    setEventHandler(control)
                    .setListener(launcher).
                    setButtonListener(btnListener).
                    handleAction(adFlag);
        }
    }

    /** The host's configuration of the layer; execute() applies it. */
    public DownloadConfigBuilder getDownloadConfigBuilder() {
        // Each call returns a new DownloadSetup, so builders share no state with one another.
        return new DownloadSetup();
    }

    public Handler getMainHandler() {
        return this.mainHandler;
    }

    /**
     * 将标记传给该url对应的下载器。
     * @param url  String 广告下载Url
     * @param flag boolean 标记
     */
    public void setTaskFlag(String url, boolean flag) {
        if (TextUtils.isEmpty(url)) return;

        // As with configureTaskFull, only an active downloader receives the flag.
        DownloadApi downloadApi = activeTasks.get(url);
        if (downloadApi != null) {
            downloadApi.handleClick(flag);
        }
    }

    public void dispatchComplete(DownloadInfo info, String packageName) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // Same pattern, forwarding completion to onComplete.
                Iterator iterator = DownloadManager.this.listeners.iterator();

                while (iterator.hasNext()) {
                    Object l = iterator.next();
                    if (l instanceof GlobalDownloadListener) {
                        ((GlobalDownloadListener) l).onComplete(info, packageName);
                    } else if (l instanceof SoftReference) {
                        SoftReference sr = (SoftReference) l;
                        if (sr.get() instanceof GlobalDownloadListener) {
                            ((GlobalDownloadListener) sr.get()).onComplete(info, packageName);
                        }
                    }
                }
            }
        });
    }
}
