/*
 * Holds the components and limits the engine starts with. The context is fixed when the object is
 * built and the notifier is set through a chainable setter. The executors, factories, resolvers,
 * sizes and flags are only read back through getters. Within this class those other fields keep
 * their starting values, so a reader gets null for objects, 0 for the thread counts and buffer
 * size, false for multiProcess and true for sdkEnabled. Each such null or zero counts as unset.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import app.network.monitor.ConnectionFactory;
import app.network.monitor.DownloadConnectionFactory;
import app.network.monitor.HostResolver;

import com.ss.android.socialbase.downloader.depend.ChunkListener;
import com.ss.android.socialbase.downloader.depend.DownloadSettings;
import com.ss.android.socialbase.downloader.depend.DownloadTaskListener;
import com.ss.android.socialbase.downloader.depend.Processor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The components the engine starts with. Whatever is left unset here the component manager
 * fills with its defaults.
 */
public class ComponentConfig {

    /**
     * Final and assigned only by the constructor, so it is the one component every instance is
     * built with; a null passed in is stored as is.
     */
    private final Context context;
    private DownloadDao downloadDao;
    private TextPairResolver idGenerator;
    private ChunkIndexResolver chunkCountCalculator;
    private DownloadTaskListener downloadNotifier;
    private int maxDownloadThreads;
    private int maxNetworkThreads;
    private DownloadConnectionFactory httpService;
    private ConnectionFactory headService;
    private DownloadListProvider downloadListProvider;
    private ExecutorService cpuExecutor;
    private ExecutorService subExecutor;
    private ExecutorService mixExecutor;
    private ExecutorService downloadSubExecutor;
    private ExecutorService customExecutor;
    private ExecutorService chunkExecutor;
    private ExecutorService downloadExecutor;
    private ExecutorService dbExecutor;
    /**
     * Created empty along with the object and never replaced; getChunkListeners hands out this
     * same list rather than a copy, so listeners added through the getter are the ones every later
     * reader sees.
     */
    private final List<ChunkListener> chunkListeners = new ArrayList<>();
    private DownloadNameProvider nameProvider;
    private int bufferSize;
    private TaskDispatcher retryCountPolicy;
    private boolean multiProcess;
    private DownloadSettings downloadSettings;
    private HostResolver dnsProvider;
    private ExceptionHandler exceptionHandler;
    /**
     * The only field that starts true; every other boolean and number here starts at its Java
     * default.
     */
    private boolean sdkEnabled = true;
    private Processor downloadHandler;

    public ComponentConfig(Context context) {
        this.context = context;
    }

    /**
     * Returns this so calls can chain, as in new ComponentConfig(ctx).setDownloadNotifier(n);
     * calling it twice keeps only the last notifier, and passing null clears it.
     */
    public ComponentConfig setDownloadNotifier(DownloadTaskListener downloadNotifier) {
        this.downloadNotifier = downloadNotifier;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public DownloadDao getDownloadDao() {
        return downloadDao;
    }

    public TextPairResolver getIdGenerator() {
        return idGenerator;
    }

    public ChunkIndexResolver getChunkCountCalculator() {
        return chunkCountCalculator;
    }

    public DownloadTaskListener getDownloadNotifier() {
        return downloadNotifier;
    }

    /**
     * Reads 0 when nothing was supplied, so a 0 from this getter, or from getMaxNetworkThreads and
     * getBufferSize, means unset rather than a real limit.
     */
    public int getMaxDownloadThreads() {
        return maxDownloadThreads;
    }

    public int getMaxNetworkThreads() {
        return maxNetworkThreads;
    }

    public DownloadConnectionFactory getHttpService() {
        return httpService;
    }

    public ConnectionFactory getHeadService() {
        return headService;
    }

    public DownloadListProvider getDownloadListProvider() {
        return downloadListProvider;
    }

    public ExecutorService getCpuExecutor() {
        return cpuExecutor;
    }

    public ExecutorService getSubExecutor() {
        return subExecutor;
    }

    public ExecutorService getMixExecutor() {
        return mixExecutor;
    }

    public ExecutorService getDownloadSubExecutor() {
        return downloadSubExecutor;
    }

    public ExecutorService getCustomExecutor() {
        return customExecutor;
    }

    public ExecutorService getChunkExecutor() {
        return chunkExecutor;
    }

    public ExecutorService getDownloadExecutor() {
        return downloadExecutor;
    }

    public ExecutorService getDbExecutor() {
        return dbExecutor;
    }

    /**
     * Returns the live list, so callers can add listeners in place and every holder of this config
     * sees the change; ArrayList has no locking of its own, so adding from several threads at once
     * needs outside synchronization.
     */
    public List<ChunkListener> getChunkListeners() {
        return chunkListeners;
    }

    public DownloadNameProvider getNameProvider() {
        return nameProvider;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public TaskDispatcher getRetryCountPolicy() {
        return retryCountPolicy;
    }

    public boolean isMultiProcess() {
        return multiProcess;
    }

    public DownloadSettings getDownloadSettings() {
        return downloadSettings;
    }

    public HostResolver getDnsProvider() {
        return dnsProvider;
    }

    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public boolean isSdkEnabled() {
        return sdkEnabled;
    }

    public Processor getDownloadHandler() {
        return downloadHandler;
    }
}
