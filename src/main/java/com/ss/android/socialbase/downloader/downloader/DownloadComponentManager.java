/*
 * Keeps the download engine's shared components in static fields and hands them out process-wide,
 * creating a built-in default on first use when none was injected. initComponents applies a
 * ComponentConfig once per process, fills every still-missing component with a default, registers
 * a connectivity receiver and then starts file-utility setup inline, on a pool, or through the
 * bootstrap in multi-process mode. Requests go through getResponse and headWithRetry, which try
 * the configured and built-in connection factories in an order chosen by a netLib code and return
 * the first connection obtained. Sync and status events are fanned out to listener lists guarded
 * by their own locks. initContext must have run before the receiver can be registered.
 */
package com.ss.android.socialbase.downloader.downloader;

import app.download.sdk.core.base.constants.DeviceInfo;
import app.download.sdk.core.base.constants.DownloadEvent;
import app.download.sdk.core.base.init.DownloadInitializer;
import sdk.download.core.base.common.log.DownloadLogger;
import sdk.download.core.base.common.monitor.DownloadEventDispatcher;
import app.download.sdk.core.base.monitor.JsonEventListener;
import app.network.monitor.ConnectionFactory;
import app.network.monitor.DownloadConnectionFactory;
import app.network.monitor.HostResolver;
import app.network.monitor.HttpConnection;
import app.network.monitor.StreamConnection;
import app.download.settings.AppSettings;
import downloader.ipc.adapter.DownloadFileUtils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.socialbase.downloader.depend.ChunkListener;
import com.ss.android.socialbase.downloader.depend.DownloadProgressListener;
import com.ss.android.socialbase.downloader.depend.DownloadSettings;
import com.ss.android.socialbase.downloader.depend.DownloadStatusListener;
import com.ss.android.socialbase.downloader.depend.DownloadTaskListener;
import com.ss.android.socialbase.downloader.depend.Processor;
import com.ss.android.socialbase.downloader.depend.SyncStatusListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.handler.NamedThreadFactory;
import com.ss.android.socialbase.downloader.impls.AbsDownloadEngine;
import com.ss.android.socialbase.downloader.impls.DefaultConnectionFactory;
import com.ss.android.socialbase.downloader.impls.DefaultDownloadCache;
import com.ss.android.socialbase.downloader.impls.DefaultHeadConnectionFactory;
import com.ss.android.socialbase.downloader.impls.DefaultNetworkImpl;
import com.ss.android.socialbase.downloader.impls.DefaultNotifierImpl;
import com.ss.android.socialbase.downloader.impls.DefaultServiceHandler;
import com.ss.android.socialbase.downloader.impls.DownloadBootstrap;
import com.ss.android.socialbase.downloader.impls.DownloadFileUriProviderImpl;
import com.ss.android.socialbase.downloader.impls.DownloadHandleService;
import com.ss.android.socialbase.downloader.impls.FixedChunkCountPolicy;
import com.ss.android.socialbase.downloader.impls.NetworkQualityRetryPolicy;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import org.json.JSONObject;

/**
 * 封装下载组件管理
 */
public class DownloadComponentManager {

    /**
     * Only static members are used, so no instance is ever made.
     */
    private DownloadComponentManager() {}

    /**
     * Holds the application context of the first non-null context given to initContext; it stays
     * null until then.
     */
    private static volatile Context appContext;
    /**
     * Read and written only through methods synchronized on the class.
     */
    private static volatile DownloadListProvider downloadListProvider;
    /**
     * Replaced by the config's DAO when one is given; otherwise a DefaultDownloadCache is created
     * on first use.
     */
    private static volatile DownloadDao downloadCacheService;
    private static volatile DownloadServiceHandler serviceHandler;
    private static volatile TextPairResolver idGenerator;
    /**
     * Lazily defaults to DownloadFileUriProviderImpl.
     */
    private static volatile AbsDownloadEngine downloadFileService;
    /**
     * Lazily defaults to FixedChunkCountPolicy unless the config supplies one.
     */
    private static volatile ChunkIndexResolver chunkCountCalculator;
    private static volatile INotificationManager notificationService;
    private static volatile Processor processor;
    private static volatile DownloadTaskListener downloadNotifier;
    private static volatile DownloadConnectionFactory httpService;
    private static volatile ConnectionFactory headService;
    /**
     * Writers lock on the list object itself before adding.
     */
    private static volatile List<DownloadProgressListener> downloadEventListeners = new ArrayList<>();
    /**
     * Not volatile and created without a lock by getDefaultDownloadListener.
     */
    private static JsonEventListener defaultDownloadListener;
    private static volatile DownloadSettings downloadSettings;
    private static volatile HostResolver dnsProvider;
    private static volatile ExceptionHandler exceptionHandler;
    /**
     * Each pool field is either injected by a config or built on first request by its getter.
     */
    private static volatile ExecutorService cpuExecutor;
    private static volatile ExecutorService mixExecutor;
    /**
     * Read by getSubMixExecutor and set from the config's getDownloadSubExecutor. This is a
     * different field from downloadExecutor, which getDownloadSubExecutor reads.
     */
    private static volatile ExecutorService downloadSubExecutor;
    private static volatile ExecutorService customExecutor;
    private static volatile ExecutorService chunkExecutor;
    private static volatile ExecutorService dbExecutor;
    /**
     * Filled at most once, by the first config with a non-empty chunk listener list.
     */
    private static final List<ChunkListener> chunkListeners = new ArrayList<>();
    private static volatile DownloadNameProvider nameProvider;
    /**
     * Default read size in bytes; a config can only replace it with a value above 1024.
     */
    private static int bufferSize = 8192;
    private static volatile IndependentServiceCreator independentServiceCreator;
    private static volatile DownloadServiceHandler independentServiceHandler;
    private static volatile NetworkChangeReceiver networkChangeReceiver;
    /**
     * Becomes true only after registerReceiver returns, so a failed registration leaves it false.
     */
    private static boolean networkReceiverRegistered = false;
    /**
     * Set by a multi-process config or by startMultiProcessService, and cleared only when that
     * start fails.
     */
    private static volatile boolean multiProcessStarted = false;
    private static volatile TaskDispatcher retryCountPolicy;
    /**
     * Written by both setDownloadExecutor and setSubExecutor. When a config gives both, the
     * download executor, applied later, wins.
     */
    private static volatile ExecutorService downloadExecutor;
    /**
     * Set at the end of initComponents; once true, later initComponents calls return at once.
     */
    private static volatile boolean componentInitialized = false;
    /**
     * When non-null, OkHttp builders made here dispatch calls on this pool.
     */
    private static volatile ExecutorService httpExecutor;
    /**
     * Built once, so later changes to httpExecutor do not reach an existing client.
     */
    private static volatile OkHttpClient okHttpClient = null;
    private static volatile HostResolver systemDns;
    private static DownloadCallback downloadCallback;

    /**
     * The creator decides supportMultiProc and is what getIndependentServiceHandler builds its
     * handler from.
     */
    public static void setIndependentServiceCreator(IndependentServiceCreator creator){
        DownloadLogger.logDebug("dbg","setIndependentServiceCreator::creator="+creator);
        independentServiceCreator = creator;
    }

    public static IndependentServiceCreator getIndependentServiceCreator(){
        return independentServiceCreator;
    }

    /**
     * True only when an independent service creator has been set.
     */
    public static boolean supportMultiProc(){
        DownloadLogger.logDebug("dbg", "supportMultiProc::=" + (independentServiceCreator != null));
        return independentServiceCreator != null;
    }

    /**
     * Double-checked locking: the volatile field makes the handler built inside the class lock
     * visible to threads that skip the lock.
     */
    public static DownloadServiceHandler getServiceHandler() {
        if (serviceHandler == null) {
            synchronized (DownloadComponentManager.class) {
                if (serviceHandler == null) {
                    serviceHandler = new DefaultServiceHandler();
                }
            }
        }
        return serviceHandler;
    }

    /**
     * The creator must be set before the first call here. The handler it returns is cached, so
     * setting a different creator later does not change it.
     */
    public static DownloadServiceHandler getIndependentServiceHandler() {
        if (independentServiceHandler == null) {
            synchronized (DownloadComponentManager.class) {
                if (independentServiceHandler == null) {
                    independentServiceHandler = independentServiceCreator.createServiceHandler();
                }
            }
        }
        return independentServiceHandler;
    }

    /**
     * Returns the injected DAO or a DefaultDownloadCache made once under the class lock.
     */
    public static DownloadDao getDownloadCacheServiceInstance() {
        if (downloadCacheService == null) {
            synchronized (DownloadComponentManager.class) {
                if (downloadCacheService == null) {
                    downloadCacheService = new DefaultDownloadCache();
                }
            }
        }
        return downloadCacheService;
    }

    /**
     * Returns the injected chunk policy or a FixedChunkCountPolicy made once.
     */
    public static ChunkIndexResolver getChunkCountCalculator() {
        if (chunkCountCalculator == null) {
            synchronized (DownloadComponentManager.class) {
                if (chunkCountCalculator == null) {
                    chunkCountCalculator = new FixedChunkCountPolicy();
                }
            }
        }
        return chunkCountCalculator;
    }

    /**
     * Returns the live shared list, not a copy, so callers see listeners added later.
     */
    public static List<ChunkListener> getChunkListeners() {
        return chunkListeners;
    }

    /**
     * Returns the injected id generator or a DefaultNetworkImpl made once.
     */
    public static TextPairResolver getIdGenerator() {
        if (idGenerator == null) {
            synchronized (DownloadComponentManager.class) {
                if (idGenerator == null) {
                    idGenerator = new DefaultNetworkImpl();
                }
            }
        }
        return idGenerator;
    }

    /**
     * A null info yields 0. Otherwise the id is computed from the url and save path, so two infos
     * with the same pair get the same id.
     */
    public static int getDownloadId(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return 0;
        }
        return generateDownloadId(downloadInfo.getUrl(), downloadInfo.getSavePath());
    }

    /**
     * Delegates to the current id generator with the url and path.
     */
    public static int generateDownloadId(String url, String savePath) {
        TextPairResolver generator = getIdGenerator();
        if (generator == null) {
            return 0;
        }
        return generator.generateId(url, savePath);
    }

    public static synchronized DownloadListProvider getDownloadListProvider() {
        return downloadListProvider;
    }

    /**
     * A null provider is ignored. When the cache is the default cache, it schedules a resume so
     * the new provider can restart its pending tasks.
     */
    public static synchronized void setDownloadListProvider(DownloadListProvider listProvider) {
        // A null provider leaves the current one in place.
        if (listProvider != null) {
            downloadListProvider = listProvider;
            // False when the cache is still unset or is a custom DAO, so no resume is scheduled in
            // those cases.
            if (downloadCacheService instanceof DefaultDownloadCache) {
                ((DefaultDownloadCache) downloadCacheService).scheduleResume();
            }
        }
    }

    /**
     * Returns the injected file engine or a DownloadFileUriProviderImpl made once.
     */
    public static AbsDownloadEngine getDownloadFileService() {
        if (downloadFileService == null) {
            synchronized (DownloadComponentManager.class) {
                if (downloadFileService == null) {
                    downloadFileService = new DownloadFileUriProviderImpl();
                }
            }
        }
        return downloadFileService;
    }

    /**
     * Fills the brand only while it is empty, so the first value read from Build.BRAND is kept by
     * later calls. The upper-case copy uses the default locale.
     */
    public static void initDeviceBrand() {
        if (TextUtils.isEmpty(DeviceInfo.brand)) {
            DeviceInfo.brand = Build.BRAND;
            DeviceInfo.brandUpper = DeviceInfo.brand.toUpperCase();
        }
    }

    /**
     * Returns the injected notifier or a DefaultNotifierImpl made once.
     */
    public static INotificationManager getNotificationService() {
        if (notificationService == null) {
            synchronized (DownloadComponentManager.class) {
                if (notificationService == null) {
                    notificationService = new DefaultNotifierImpl();
                }
            }
        }
        return notificationService;
    }

    @NonNull
    public static JSONObject getSettingsJson() {
        // Falls back to the shared empty JSON object, so callers never receive null, whether no
        // settings were given or they hold no JSON.
        if (downloadSettings != null && downloadSettings.getSettings() != null) {
            return downloadSettings.getSettings();
        }
        return DeviceInfo.emptyJson;
    }

    /**
     * The engine's switches as bits, from the settings' "download_flags"; without it all are off.
     */
    public static int getFlags() {
        // For example, "download_flags": 6 returns 6, with the 2 and 4 bits set; a missing or
        // non-numeric value gives 0.
        return getSettingsJson().optInt("download_flags", 0);
    }

    /**
     * Reflects the flag from the last applied config; it is true until a config says otherwise.
     */
    public static boolean isSdkEnabled() {
        return sdkEnabled;
    }

    /**
     * Shares the class lock with the synchronized init methods that write bufferSize through
     * applyComponents.
     */
    public static synchronized int getBufferSize() {
        return bufferSize;
    }

    /**
     * No default is created, so this returns null unless a config supplied a notifier.
     */
    public static DownloadTaskListener getDownloadNotifier() {
        return downloadNotifier;
    }

    /**
     * Returns null unless a config supplied a handler.
     */
    public static Processor getDownloadHandler() {
        return processor;
    }


    /**
     * Returns the injected retry policy or a NetworkQualityRetryPolicy made once.
     */
    public static TaskDispatcher getRetryCountPolicy() {
        if (retryCountPolicy == null) {
            synchronized (DownloadComponentManager.class) {
                if (retryCountPolicy == null) {
                    retryCountPolicy = new NetworkQualityRetryPolicy();
                }
            }
        }
        return retryCountPolicy;
    }

    /**
     * Returns null until initContext has stored a context.
     */
    public static synchronized Context getAppContext() {
        return appContext;
    }

    /**
     * Falls back to a handler that does nothing when the config gave none.
     */
    public static ExceptionHandler getExceptionHandler() {
        if (exceptionHandler == null) {
            synchronized (DownloadComponentManager.class) {
                if (exceptionHandler == null) {
                    exceptionHandler = new ExceptionHandler.NoOpExceptionHandler();
                }
            }
        }
        return exceptionHandler;
    }

    /**
     * Runs at most once per process. The config is applied first, then each component still
     * missing gets its built-in default, the thread limit is clamped, the receiver is registered
     * and file-utility setup is started.
     */
    static synchronized void initComponents(ComponentConfig config) {
        if (componentInitialized) {
            DownloadLogger.logInfo("DownloadComponentManager","component has init");
            return;
        }
        // Read before the config is applied so the code below can tell whether this config is what
        // turned multi-process mode on.
        boolean currentMulti = multiProcessStarted;
        applyComponents(config);
        if (downloadCacheService == null) {
            downloadCacheService = new DefaultDownloadCache();
        }
        if (serviceHandler == null) {
            serviceHandler = new DefaultServiceHandler();
        }
        // The independent handler is made only when a creator was already set.
        if (independentServiceHandler == null && independentServiceCreator != null) {
            independentServiceHandler = independentServiceCreator.createServiceHandler();
        }
        if (idGenerator == null) {
            idGenerator = new DefaultNetworkImpl();
        }
        if (downloadFileService == null) {
            downloadFileService = new DownloadFileUriProviderImpl();
        }
        if (chunkCountCalculator == null) {
            chunkCountCalculator = new FixedChunkCountPolicy();
        }
        if (retryCountPolicy == null) {
            retryCountPolicy = new NetworkQualityRetryPolicy();
        }
        if (notificationService == null) {
            notificationService = new DefaultNotifierImpl();
        }
        // Example with 4 processors: cpuThreadCount is 5, so a configured 8, 0 or -1 becomes 5,
        // while 3 stays 3.
        if (maxDownloadThreads <= 0 || maxDownloadThreads > cpuThreadCount) {
            maxDownloadThreads = cpuThreadCount;
        }
        registerNetworkReceiver();
        // The multi-process bootstrap runs only when this config newly enabled that mode and
        // background work is not restricted. Otherwise setup runs on a pool when shouldRunAsync
        // says so, or inline.
        if (multiProcessStarted && !currentMulti && !DownloadFileUtils.isBackgroundRestricted()) {
            DownloadBootstrap.getInstance(true).init();
        } else if (DownloadFileUtils.shouldRunAsync()) {
            // Uses the injected download executor if there is one, else the cpu pool.
            ExecutorService downloadSubExecutor = getDownloadSubExecutor();
            if (downloadSubExecutor != null) {
                downloadSubExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The context is read when the task runs, not when it is queued.
                        final Context context = getAppContext();
                        if (context != null) {
                            DownloadFileUtils.initWithContext(context);
                        }
                    }
                });
            }
        } else {
            final Context context = getAppContext();
            if (context != null) {
                DownloadFileUtils.initWithContext(context);
            }
        }

        initDeviceBrand();

        // Set last, so an exception thrown earlier leaves it false and a later call runs the whole
        // setup again.
        componentInitialized = true;
    }

    /**
     * Creates the receiver once and registers it with the application context for connectivity
     * broadcasts. With no context stored yet, the call throws inside the try, is logged, and the
     * flag stays false.
     */
    private static void registerNetworkReceiver() {
        if(networkChangeReceiver == null) {
            networkChangeReceiver = new NetworkChangeReceiver();
        }
        if(networkReceiverRegistered){
            return;
        }
        try{
            IntentFilter connectFilter = new IntentFilter();
            // The platform's connectivity-change broadcast action.
            connectFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            appContext.registerReceiver(networkChangeReceiver, connectFilter);
            networkReceiverRegistered = true;
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Applies a config without the once-only guard, the default filling or the receiver
     * registration, so it can overwrite components after initComponents has run.
     */
    static synchronized void initComponentsSync(ComponentConfig config){
        applyComponents(config);
    }

    /**
     * Does nothing after a successful start. The flag is set first, the handle service is started
     * with the multi-process notify action, and the bootstrap runs in multi mode unless background
     * work is restricted. Any failure clears the flag so the call can be retried.
     */
    public static synchronized void startMultiProcessService() {
        if (multiProcessStarted) {
            return;
        }
        multiProcessStarted = true;
        try {
            Intent intent = new Intent(getAppContext(), DownloadHandleService.class);
            intent.setAction("com.ss.android.downloader.action.MULTI_PROCESS_NOTIFY");
            getAppContext().startService(intent);
            if (!DownloadFileUtils.isBackgroundRestricted()) {
                DownloadBootstrap.getInstance(true).init();
            }
        } catch (Throwable e) {
            multiProcessStarted = false;
            e.printStackTrace();
        }
    }

    public static boolean isComponentInitialized(){
        return componentInitialized;
    }

    /**
     * Returns the name provider from the last config that supplied one, or null.
     */
    public static synchronized DownloadNameProvider getDownloadConfig(){
        return nameProvider;
    }

    /**
     * Fixed pool of availableProcessors + 1 threads with an unbounded queue, so extra tasks wait
     * instead of being rejected. Core threads time out after 15 seconds idle, which lets an unused
     * pool drop to zero threads.
     */
    public static ExecutorService getCpuExecutor() {
        if (cpuExecutor == null) {
            synchronized (DownloadComponentManager.class) {
                if (cpuExecutor == null) {
                    ExecutorService executor = new ThreadPoolExecutor(cpuThreadCount, cpuThreadCount, 15L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("DownloadThreadPool-cpu-fixed", true));
                    // The executor was just built as a ThreadPoolExecutor, so the cast holds; any
                    // throwable is only logged.
                    try {
                        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    cpuExecutor = executor;
                }
            }
        }
        return cpuExecutor;
    }

    /**
     * Returns the executor injected as either the download or the sub executor, otherwise the cpu
     * pool.
     */
    public static ExecutorService getDownloadSubExecutor() {
        return downloadExecutor != null ? downloadExecutor : getCpuExecutor();
    }

    /**
     * Same shape as the cpu pool and the same size, with its own thread names.
     */
    public static ExecutorService getMixExecutor() {
        if (mixExecutor == null) {
            synchronized (DownloadComponentManager.class) {
                if (mixExecutor == null) {
                    ExecutorService executor = new ThreadPoolExecutor(mixThreadCount, mixThreadCount, 15L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("DownloadThreadPool-mix-fixed", true));
                    try {
                        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    mixExecutor = executor;
                }
            }
        }
        return mixExecutor;
    }

    /**
     * Falls back to the mix pool when no custom executor was injected.
     */
    public static ExecutorService getCustomExecutor() {
        return customExecutor != null ? customExecutor : getMixExecutor();
    }

    /**
     * Falls back to the mix pool when the config gave no download sub executor.
     */
    public static ExecutorService getSubMixExecutor() {
        return downloadSubExecutor != null ? downloadSubExecutor : getMixExecutor();
    }

    /**
     * Sized at twice the processors plus one; with 4 processors that is 9 threads.
     */
    public static ExecutorService getChunkExecutor() {
        if (chunkExecutor == null) {
            synchronized (DownloadComponentManager.class) {
                if (chunkExecutor == null) {
                    ExecutorService executor = new ThreadPoolExecutor(chunkThreadCount, chunkThreadCount, 15L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("DownloadThreadPool-chunk-fixed", true));
                    try {
                        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    chunkExecutor = executor;
                }
            }
        }
        return chunkExecutor;
    }

    /**
     * Sized like the mix pool, which equals the cpu pool size.
     */
    public static ExecutorService getDbExecutor() {
        if (dbExecutor == null) {
            synchronized (DownloadComponentManager.class) {
                if (dbExecutor == null) {
                    ExecutorService executor = new ThreadPoolExecutor(dbThreadCount, dbThreadCount, 15L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("DownloadThreadPool-db-fixed", true));
                    try {
                        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    dbExecutor = executor;
                }
            }
        }
        return dbExecutor;
    }

    /**
     * Each call returns a fresh builder with 30-second connect, read and write timeouts,
     * connection retry, redirect following and HTTP/1.1 only, so callers can adjust it without
     * touching the shared client.
     */
    public static OkHttpClient.Builder createOkHttpClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.MILLISECONDS;
        builder.connectTimeout(30000L, unit).readTimeout(30000L, unit).writeTimeout(30000L, unit)
                .retryOnConnectionFailure(true).followRedirects(true)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1));
        if (httpExecutor != null) {
            builder.dispatcher(new Dispatcher(httpExecutor));
        }
        return builder;
    }

    /**
     * Built once from createOkHttpClientBuilder under the class lock.
     */
    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (DownloadComponentManager.class) {
                if (okHttpClient == null) {
                    okHttpClient = createOkHttpClientBuilder().build();
                }
            }
        }
        return okHttpClient;
    }

    /**
     * A null task is ignored. The task runs inline only when sync is requested and shouldRunAsync
     * is false; otherwise it goes to the cpu pool.
     */
    public static void runOnCpuThread(Runnable runnable, boolean sync) {
        if (runnable == null) {
            return;
        }
        if (!sync || DownloadFileUtils.shouldRunAsync()) {
            getCpuExecutor().execute(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Runs inline unless shouldRunAsync says to use the db pool.
     */
    public static void runOnDbThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (!DownloadFileUtils.shouldRunAsync()) {
            runnable.run();
        } else {
            getDbExecutor().execute(runnable);
        }
    }

    /**
     * Same choice as runOnCpuThread, but the async path uses getDownloadSubExecutor.
     */
    public static void runOnNetworkThread(Runnable runnable, boolean sync) {
        if (runnable == null) {
            return;
        }
        if (!sync || DownloadFileUtils.shouldRunAsync()) {
            getDownloadSubExecutor().execute(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Always queued, because sync is passed as false.
     */
    public static void runOnDownloadThread(Runnable runnable) {
        runOnNetworkThread(runnable, false);
    }

    /**
     * Nulls are ignored, but the same listener may be added more than once.
     */
    public static void addDownloadEventListener(DownloadProgressListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (downloadEventListeners) {
            downloadEventListeners.add(listener);
        }
    }

    /**
     * The lock covers only the return, so a caller that iterates while other threads add must hold
     * the list's lock itself.
     */
    public static List<DownloadProgressListener> getDownloadEventListeners() {
        synchronized (downloadEventListeners) {
            return downloadEventListeners;
        }
    }

    private static final List<SyncStatusListener> downloadSuccessListeners = new ArrayList<>();
    private static final List<DownloadStatusListener> downloadStatusListeners = new ArrayList<>();

    /**
     * Ignores null and any listener already present.
     */
    public static void addDownloadSuccessListener(SyncStatusListener listener) {
        synchronized (downloadSuccessListeners) {
            if (listener != null) {
                if (!downloadSuccessListeners.contains(listener)) {
                    downloadSuccessListeners.add(listener);
                }
            }
        }
    }

    /**
     * SYNC_START calls onSyncStart and SYNC_SUCCESS calls onSyncSuccess; other events call
     * nothing. After a success the list is cleared, so each registered listener is told of success
     * once. Callbacks run while the list lock is held.
     */
    public static void notifySyncStatus(DownloadEvent event) {
        synchronized (downloadSuccessListeners) {
            for (SyncStatusListener listener : downloadSuccessListeners) {
                if (listener != null) {
                    if (event == DownloadEvent.SYNC_START) {
                        listener.onSyncStart();
                    } else if (event == DownloadEvent.SYNC_SUCCESS) {
                        listener.onSyncSuccess();
                    }
                }
            }

            if (event == DownloadEvent.SYNC_SUCCESS) {
                downloadSuccessListeners.clear();
            }
        }
    }

    /**
     * Calls every non-null status listener's onDownloadStart while holding the list lock.
     */
    public static void notifyDownloadStart(DownloadTask downloadTask, int downloadId) {
        synchronized (downloadStatusListeners) {
            for (DownloadStatusListener downloadStatusListener : downloadStatusListeners) {
                if (downloadStatusListener != null) {
                    downloadStatusListener.onDownloadStart(downloadTask, downloadId);
                }
            }
        }
    }

    /**
     * Calls every non-null status listener's onDownloadStatus while holding the list lock.
     */
    public static void notifyDownloadStatus(DownloadTask downloadTask, int downloadId) {
        synchronized (downloadStatusListeners) {
            for (DownloadStatusListener downloadStatusListener : downloadStatusListeners) {
                if (downloadStatusListener != null) {
                    downloadStatusListener.onDownloadStatus(downloadTask, downloadId);
                }
            }
        }
    }

    /**
     * A null argument keeps the current factory. hasHttpService is recomputed either way, so it
     * tracks whether any factory is set.
     */
    public static void setHttpService(DownloadConnectionFactory httpService) {
        if (httpService != null) {
            DownloadComponentManager.httpService = httpService;
        }
        hasHttpService = DownloadComponentManager.httpService != null;
    }

    /**
     * A null argument keeps the current head factory.
     */
    public static void setHeadService(ConnectionFactory headService) {
        if (headService != null) {
            DownloadComponentManager.headService = headService;
        }
    }

    /**
     * The configured factory, used when a request's netLib order reaches 1; it may be null.
     */
    public static DownloadConnectionFactory getHttpService() {
        return httpService;
    }

    public static ConnectionFactory getHeadService() {
        return headService;
    }

    /**
     * Set only from a config; null otherwise.
     */
    public static HostResolver getDnsProvider() {
        return dnsProvider;
    }

    /**
     * Wraps OkHttp's system resolver in a HostResolver, made once under the class lock.
     */
    public static HostResolver getSystemDns(){
        if(systemDns == null){
            synchronized (DownloadComponentManager.class){
                if(systemDns == null){
                    systemDns = new HostResolver() {
                        @Override
                        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                            return Dns.SYSTEM.lookup(hostname);
                        }
                    };
                }
            }
        }
        return systemDns;
    }

    /**
     * Built-in head factory, used for netLib 0; created once so it is never null.
     */
    public static ConnectionFactory getDefaultHeadService() {
        if (defaultHeadService == null) {
            synchronized (DownloadComponentManager.class) {
                if (defaultHeadService == null) {
                    defaultHeadService = new DefaultHeadConnectionFactory();
                }
            }
        }
        return defaultHeadService;
    }

    private static volatile ConnectionFactory defaultHeadService;

    /**
     * Built-in GET factory, used for netLib 0; created once.
     */
    public static DownloadConnectionFactory getDefaultHttpService() {
        if (defaultHttpService == null) {
            synchronized (DownloadComponentManager.class) {
                if (defaultHttpService == null) {
                    defaultHttpService = new DefaultConnectionFactory();
                }
            }
        }
        return defaultHttpService;
    }

    private static volatile DownloadConnectionFactory defaultHttpService;

    /**
     * Creates a listener whose callbacks do nothing if none is set. Setting null makes the next
     * call create a new one.
     */
    @NonNull
    public static JsonEventListener getDefaultDownloadListener() {
        if (defaultDownloadListener == null) {
            defaultDownloadListener = new JsonEventListener() {
                @Override
                public void onSuccess(int what, String traceId, JSONObject settings) {
                }

                @Override
                public void onFailure(int what, String traceId, JSONObject settings) {
                }
            };
        }
        return defaultDownloadListener;
    }

    public static void setDefaultDownloadListener(JsonEventListener listener) {
        defaultDownloadListener = listener;
    }

    /**
     * netLib 0 maps to the order {1, 0}, so the configured head factory is tried before the
     * built-in one. No request timing is reported because isGet is false.
     */
    @SuppressWarnings("ALL")
    public static HttpConnection getHeadResponse(String url, List<HttpHeader> headList) throws Exception {
        return headWithRetry(url, headList, 0, false, null);
    }

    /**
     * Picks the netLib code first: a non-empty ip adds a host-ip header to the caller's list
     * (creating one if null) and forces 1, which means built-in only. A background request with no
     * ip forces 2, configured only. Otherwise the caller's code is used.
     */
    @SuppressWarnings("ALL")
    public static StreamConnection getResponse(boolean isForeground, int method, String url, String ip, List<HttpHeader> headList, int netLib, boolean isGet, DownloadInfo downloadInfo) throws Exception {
        if(!TextUtils.isEmpty(ip)) {
            if(headList == null){
                headList = new ArrayList<>();
            }
            headList.add(new HttpHeader("ss_d_request_host_ip_114", ip));
            netLib = 1;
        } else if (!isForeground) {
            netLib = 2;
        }
        StreamConnection retConn = null;
        Exception ex = null;
        // Each factory in order is tried; the first non-null connection is returned at once, and
        // an exception is remembered so the next factory can still be tried.
        for(int tryNetLib : getNetLibOrder(netLib)){
            try {
                retConn = doHttpRequest(method, url, ip, headList, tryNetLib, isGet, downloadInfo);
            } catch (Exception e) {
                ex = e;
                // With the download cache on, an exception and headers that DownloadFileUtils
                // marks as not retryable are rethrown at once, skipping the remaining factories.
                if(null != downloadInfo && downloadInfo.isDownloadCacheEnabled() && DownloadFileUtils.isNoRetryException(e) && (DownloadFileUtils.isNoRetryHeaders(headList))) {
                    DownloadLogger.logError("dcach::http exception 304, throw excepiton, not retry " + e);
                    throw e;
                }
            }
            if (retConn != null) {
                return retConn;
            }
        }
        // Example: with netLib 0, if the configured factory throws and the built-in one returns a
        // connection, that connection is returned. If every attempt fails, the last exception is
        // thrown; if all returned null without throwing, the result is null.
        if (ex != null) {
            throw ex;
        }
        return null;
    }

    /**
     * Same fallback loop as getResponse for HEAD requests, with no ip handling and no early
     * rethrow.
     */
    public static HttpConnection headWithRetry(String url, List<HttpHeader> headList, int netLib, boolean isGet, DownloadInfo downloadInfo) throws Exception {
        Exception ex = null;
        HttpConnection retConn = null;
        for (int tryNetLib : getNetLibOrder(netLib)) {
            try {
                retConn = headSingle(url, headList, tryNetLib, isGet, downloadInfo);
            } catch (Exception e) {
                ex = e;
            }
            if (retConn != null) {
                return retConn;
            }
        }
        if (ex != null) {
            throw ex;
        }
        return null;
    }

    /**
     * netLib 1 uses the configured head factory and fails with BaseException 1022 when none is
     * set; any other code uses the built-in one. When isGet is true, the finally block reports the
     * connection or IOException with the elapsed time, including on failure.
     */
    private static HttpConnection headSingle(String url, List<HttpHeader> headList, int netLib, boolean isGet, DownloadInfo downloadInfo) throws BaseException, IOException {
        ConnectionFactory connectionFactory;
        if (netLib == 1) {
            connectionFactory = getHeadService();
        } else {
            connectionFactory = getDefaultHeadService();
        }
        if (connectionFactory != null) {
            long startTs = 0;
            HttpConnection connection = null;
            IOException exception = null;
            try {
                if (isGet) {
                    startTs = System.currentTimeMillis();
                }
                connection = connectionFactory.openConnection(url, headList);
                return connection;
            } catch (IOException e) {
                exception = e;
                throw e;
            } finally {
                if (isGet) {
                    long elapsed = System.currentTimeMillis() - startTs;
                    DownloadEventDispatcher.dispatchRequestResult(connection, url, null, elapsed, "head", netLib, exception, downloadInfo);
                }
            }
        } else {
            throw new BaseException(1022, new IOException("httpService not exist, netLib = " + netLib));
        }
    }

    /**
     * Mirrors headSingle for GET requests and also passes the ip to the report. Only IOExceptions
     * are recorded in it; other exceptions are reported with a null exception.
     */
    private static StreamConnection doHttpRequest(int method, String url, String ip, List<HttpHeader> headList, int netLib, boolean isGet, DownloadInfo downloadInfo) throws BaseException, IOException {
        DownloadConnectionFactory connectionFactory;
        if (netLib == 1) {
            connectionFactory = getHttpService();
        } else {
            connectionFactory = getDefaultHttpService();
        }
        if (connectionFactory != null) {
            long startTs = 0;
            StreamConnection connection = null;
            IOException exception = null;
            try {
                if (isGet) {
                    startTs = System.currentTimeMillis();
                }
                connection = connectionFactory.downloadWithConnection(method, url, headList);
                return connection;
            } catch (IOException e) {
                exception = e;
                throw e;
            } finally {
                if (isGet) {
                    long elapsed = System.currentTimeMillis() - startTs;
                    DownloadEventDispatcher.dispatchRequestResult(connection, url, ip, elapsed, "get", netLib, exception, downloadInfo);
                }
            }
        } else {
            throw new BaseException(1022, new IOException("httpService not exist, netLib = " + netLib));
        }
    }

    /**
     * Uses no ip, netLib 0, no timing report and no download info; a background call still forces
     * the configured factory only.
     */
    public static StreamConnection getResponseSimple(boolean isForeground, int method, String url, List<HttpHeader> headList) throws Exception {
        return getResponse(isForeground, method, url, null, headList, 0, false, null);
    }

    // Order of services to try: 0 is the built-in service, 1 the configured one
    private static int[] getNetLibOrder(int netLib) {
        // Worked mapping: 1 gives built-in only, 2 configured only, 3 built-in then configured,
        // and any other value, such as 0, configured then built-in.
        switch (netLib) {
            case 1:
                return new int[]{0};
            case 2:
                return new int[]{1};
            case 3:
                return new int[]{0, 1};
            default:
                return new int[]{1, 0};
        }
    }

    /**
     * Reloads AppSettings right after storing, so values read afterwards come from the new
     * settings. A null value makes getSettingsJson fall back to the empty object.
     */
    public static void setDownloadSettings(DownloadSettings downloadSettings) {
        DownloadComponentManager.downloadSettings = downloadSettings;
        AppSettings.reload();
    }

    /**
     * With 8 processors: cpu 9, chunk 17, and the mix and db pools 9 each.
     */
    private final static int cpuThreadCount = Runtime.getRuntime().availableProcessors() + 1;
    private final static int chunkThreadCount = Runtime.getRuntime().availableProcessors() * 2 + 1;
    private final static int mixThreadCount = cpuThreadCount;
    private final static int dbThreadCount = mixThreadCount;

    /**
     * Ignores null. It writes the same field as setSubExecutor.
     */
    private static void setDownloadExecutor(ExecutorService downloadExecutor) {
        if (downloadExecutor != null) {
            DownloadComponentManager.downloadExecutor = downloadExecutor;
        }
    }

    /**
     * Ignores null; otherwise the pool used from then on by getChunkExecutor is replaced.
     */
    public static void setChunkExecutor(ExecutorService chunkExecutor) {
        if (chunkExecutor != null) {
            DownloadComponentManager.chunkExecutor = chunkExecutor;
        }
    }

    private static void setCustomExecutor(ExecutorService customExecutor) {
        if (customExecutor != null) {
            DownloadComponentManager.customExecutor = customExecutor;
        }
    }

    private static void setMixExecutor(ExecutorService mixExecutor) {
        if (mixExecutor != null) {
            DownloadComponentManager.mixExecutor = mixExecutor;
        }
    }

    /**
     * Writes the field read by getSubMixExecutor, not the one read by getDownloadSubExecutor.
     */
    private static void setDownloadSubExecutor(ExecutorService subExecutor){
        if(subExecutor != null){
            DownloadComponentManager.downloadSubExecutor = subExecutor;
        }
    }

    /**
     * Also writes downloadExecutor, so getDownloadSubExecutor returns it.
     */
    private static void setSubExecutor(ExecutorService subExecutor) {
        if (subExecutor != null) {
            DownloadComponentManager.downloadExecutor = subExecutor;
        }
    }

    private static void setCpuExecutor(ExecutorService cpuExecutor) {
        if (cpuExecutor != null) {
            DownloadComponentManager.cpuExecutor = cpuExecutor;
        }
    }

    /**
     * Ignores null; replaces the pool returned by getDbExecutor.
     */
    public static void setDbExecutor(ExecutorService dbExecutor) {
        if (dbExecutor != null) {
            DownloadComponentManager.dbExecutor = dbExecutor;
        }
    }

    /**
     * This setter and the ones after it ignore null, keeping the current component.
     */
    private static void setRetryCountPolicy(TaskDispatcher policy) {
        if (policy != null) {
            retryCountPolicy = policy;
        }
    }

    private static void setChunkCountCalculator(ChunkIndexResolver calculator) {
        if (calculator != null) {
            DownloadComponentManager.chunkCountCalculator = calculator;
        }
    }

    private static void setIdGenerator(TextPairResolver generator) {
        if (generator != null) {
            idGenerator = generator;
        }
    }

    private static void setDownloadCacheService(DownloadDao downloadCache){
        if (downloadCache != null) {
            downloadCacheService = downloadCache;
        }
    }

    public static void setDownloadNotifier(DownloadTaskListener downloadNotifier) {
        if (downloadNotifier != null) {
            DownloadComponentManager.downloadNotifier = downloadNotifier;
        }
    }

    private static void setDownloadHandler(Processor processor) {
        if (processor != null) {
            DownloadComponentManager.processor = processor;
        }
    }

    /**
     * Stays 0 until initComponents clamps it into the range 1 to cpuThreadCount.
     */
    private static int maxDownloadThreads;
    /**
     * Holds the config's value when that value is non-zero.
     */
    private static int maxNetworkThreads;
    /**
     * The download thread limit, clamped to the cpu thread count when the components start.
     */
    public static int getMaxDownloadThreads() {
        return maxDownloadThreads;
    }

    /**
     * Ignores zero and negative values.
     */
    private static void setMaxDownloadThreads(int maxDownloadThreads) {
        if (maxDownloadThreads > 0) {
            DownloadComponentManager.maxDownloadThreads = maxDownloadThreads;
        }
    }

    private static boolean autoBootServiceDisabled = false;

    public static void setAutoBootServiceDisabled(boolean disabled) {
        autoBootServiceDisabled = disabled;
    }

    private static boolean sdkEnabled = true;

    private static void setSdkEnabled(boolean enable){
        sdkEnabled = enable;
    }

    private static boolean hasHttpService;
    public static synchronized boolean isMultiProcessStarted() {
        return multiProcessStarted;
    }

    public static synchronized boolean isMultiProcessMode() {
        return multiProcessStarted;
    }

    /**
     * The "switch_not_auto_boot_service" setting decides, with the local flag as its default (1
     * when true, 0 when false). A setting of 0 gives false even when the flag is true.
     */
    public static boolean isAutoBootServiceDisabled() {
        return AppSettings.getInstance().getInt("switch_not_auto_boot_service", autoBootServiceDisabled ? 1 : 0) > 0;
    }


    /**
     * Adds only while the list is empty, so the first non-empty config's listeners stay. The empty
     * check is made outside the lock.
     */
    private static void addChunkListeners(List<ChunkListener> chunkListeners){
        if(DownloadComponentManager.chunkListeners.isEmpty()){
            synchronized (DownloadComponentManager.chunkListeners){
                DownloadComponentManager.chunkListeners.addAll(chunkListeners);
            }
        }
    }

    public static DownloadCallback getDownloadCallback() {
        return downloadCallback;
    }

    public static void setDownloadCallback(DownloadCallback downloadCallback){
        DownloadComponentManager.downloadCallback = downloadCallback;
    }

    /**
     * Each non-null config value overwrites the current one, in this order, so later steps win.
     * For example, the exception handler step runs after the http and head steps and replaces
     * those factories.
     */
    private static void applyComponents(ComponentConfig config){
        if(config != null) {
            if (config.getContext() != null) {
                // Only the first non-null context is kept; see initContext.
                initContext(config.getContext());
            }

            if (config.getDownloadDao() != null) {
                setDownloadCacheService(config.getDownloadDao());
            }

            if (config.getIdGenerator() != null) {
                setIdGenerator(config.getIdGenerator());
            }

            if (config.getChunkCountCalculator() != null) {
                setChunkCountCalculator(config.getChunkCountCalculator());
            }

            if (config.getDownloadNotifier() != null) {
                setDownloadNotifier(config.getDownloadNotifier());
            }

            if (config.getMaxDownloadThreads() != 0) {
                setMaxDownloadThreads(config.getMaxDownloadThreads());
            }

            if (config.getHttpService() != null) {
                setHttpService(config.getHttpService());
            }
            if (config.getHeadService() != null) {
                setHeadService(config.getHeadService());
            }
            if (config.getDownloadListProvider() != null) {
                // Runs after the DAO step, so any resume is scheduled on the config's own cache.
                setDownloadListProvider(config.getDownloadListProvider());
            }

            if (config.getCpuExecutor() != null) {
                setCpuExecutor(config.getCpuExecutor());
            }
            if (config.getSubExecutor() != null) {
                setSubExecutor(config.getSubExecutor());
            }
            if (config.getMixExecutor() != null) {
                setMixExecutor(config.getMixExecutor());
            }
            if (config.getDownloadSubExecutor() != null) {
                setDownloadSubExecutor(config.getDownloadSubExecutor());
            }
            if (config.getCustomExecutor() != null) {
                setCustomExecutor(config.getCustomExecutor());
            }
            if (config.getChunkExecutor() != null) {
                setChunkExecutor(config.getChunkExecutor());
            }
            // Runs after the sub executor step, so this value wins when both are given.
            if (config.getDownloadExecutor() != null) {
                setDownloadExecutor(config.getDownloadExecutor());
            }
            if (config.getDbExecutor() != null) {
                setDbExecutor(config.getDbExecutor());
            }

            // The config's chunk listener list must be non-null here.
            if(!config.getChunkListeners().isEmpty()){
                addChunkListeners(config.getChunkListeners());
            }

            if (config.getNameProvider() != null) {
                nameProvider = config.getNameProvider();
            }

            // For example, 1024 is ignored and 4096 is taken.
            if (config.getBufferSize() > 1024) {
                bufferSize = config.getBufferSize();
            }

            if (config.getRetryCountPolicy() != null) {
                setRetryCountPolicy(config.getRetryCountPolicy());
            }
            // A config can only switch multi-process mode on, never off.
            if (config.isMultiProcess()) {
                multiProcessStarted = true;
            }

            if (config.getMaxNetworkThreads() != 0) {
                maxNetworkThreads = config.getMaxNetworkThreads();
            }

            if (config.getDownloadSettings() != null) {
                setDownloadSettings(config.getDownloadSettings());
            }
            if (config.getDnsProvider() != null) {
                dnsProvider = config.getDnsProvider();
            }

            if(config.getExceptionHandler() != null) {
                exceptionHandler = config.getExceptionHandler();
                // When enabled, the handler's retry policy and error reporter become the GET and
                // HEAD factories. When disabled, the built-in factories replace any configured
                // ones.
                if(exceptionHandler.isEnabled()) {
                    setHttpService(exceptionHandler.getRetryPolicy());
                    setHeadService(exceptionHandler.getErrorReporter());
                } else {
                    setHttpService(getDefaultHttpService());
                    setHeadService(getDefaultHeadService());
                }
            }

            // Applied on every config, so each applied config resets the SDK switch.
            setSdkEnabled(config.isSdkEnabled());


            if(config.getDownloadHandler() != null) {
                setDownloadHandler(config.getDownloadHandler());
            }
        }
    }

    /**
     * Stores the application context of the first non-null context and initializes
     * DownloadInitializer with it; later calls change nothing.
     */
    public static synchronized void initContext(Context context){
        if(context != null && appContext == null) {
            DownloadComponentManager.appContext = context.getApplicationContext();
            DownloadInitializer.getInstance().init(DownloadComponentManager.appContext);
        }

    }

    /**
     * Supplies the engine, service handler and service used when downloads run in an independent
     * process. initComponents and getIndependentServiceHandler call createServiceHandler.
     */
    public interface IndependentServiceCreator {
        DownloadEngine createEngine(InitCallback callback);

        DownloadServiceHandler createServiceHandler();

        DownloadService createService();

        /**
         * Passed to createEngine so the creator can report a failed connection.
         */
        interface InitCallback {
            void onConnectionFailed();
        }
    }
}
