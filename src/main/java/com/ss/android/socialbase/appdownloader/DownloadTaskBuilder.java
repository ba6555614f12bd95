package com.ss.android.socialbase.appdownloader;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.ss.android.socialbase.downloader.depend.ChunkListener;
import com.ss.android.socialbase.downloader.depend.DownloadChunkInfo;
import com.ss.android.socialbase.downloader.depend.DownloadErrorListener;
import com.ss.android.socialbase.downloader.depend.DownloadMonitor;
import com.ss.android.socialbase.downloader.depend.DownloadTaskListener;
import com.ss.android.socialbase.downloader.depend.Monitor;
import com.ss.android.socialbase.downloader.depend.Processor;
import com.ss.android.socialbase.downloader.downloader.ChunkIndexResolver;
import com.ss.android.socialbase.downloader.downloader.DurationResolver;
import com.ss.android.socialbase.downloader.downloader.TaskDispatcher;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.notification.BaseDownloadNotification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import lib.download.sdk.core.base.constants.EnqueueType;

/**
 * Mutable builder of download task options. Setters return this for chaining and store values by
 * reference without validation. Several setters write fields whose names differ from the setter,
 * so follow the getter that reads the same field.
 */
public class DownloadTaskBuilder {
    private DownloadChunkInfo networkHandler;
    private Processor threadPool;
    private DownloadErrorListener statusListener;
    private Context appContext;
    /**
     * addListener guards this list with its own monitor; getListeners returns this same list, not
     * a copy.
     */
    private List<ChunkListener> listeners = new ArrayList<>();
    private DownloadInterceptor interceptor;
    /**
     * Defaults used when no setter is called: 5 threads, auto resume on, dialog shown, parallel
     * allowed, 150 for the update interval, space check on, completion notification and progress
     * notification on, no enqueue mode.
     */
    private int maxThreads = 5;
    private boolean autoResume = true;
    private long chunkSize;
    private boolean retryOnFail;
    private String filePath;
    private String fileSuffix;
    private boolean overwrite;
    private int[] segments;
    private String userAgent;
    private List<HttpHeader> httpHeaders;
    private List<String> extraLinks;
    private int maxAttempts;
    private int retryDelay;
    private String title;
    private DownloadMonitor listener;
    private TaskDispatcher dispatcher;
    private String packageName;
    private String message;
    private DownloadTaskListener installListener;
    private Monitor monitor;
    private String type;
    private ChunkIndexResolver handler;
    private String appId;
    private boolean headless;
    private boolean silent;
    private boolean prompt = true;
    private boolean background = false;
    private DurationResolver settings;
    private boolean verified = false;
    /**
     * By default the task is treated as an APK unless setMimeType replaces this.
     */
    private String mime_type = "application/vnd.android.package-archive";
    private DownloadMonitor listener2;
    private BaseDownloadNotification notification;
    private boolean installOnComplete;
    private boolean parallel = true;
    private boolean progress;
    private int updateInterval = 150;
    private int priority;
    private boolean ignoreCache;
    private boolean checkSpace = true;
    private boolean hidden;
    private EnqueueType queueMode = EnqueueType.ENQUEUE_NONE;
    private String saveName;
    private boolean toast;
    private boolean showOnComplete = true;
    private long totalSize;
    private Activity activity;
    private JSONObject messageObj;
    private int bufferSize;
    private boolean notifyProgress = true;
    private String notificationTitle;
    private boolean forceInstall;
    private boolean resumeEnabled;

    /**
     * Only the application context is kept, so an Activity passed in is not held by the builder.
     */
    public DownloadTaskBuilder(@NonNull Context context, @NonNull String appId) {
        this.appContext = context.getApplicationContext();
        this.appId = appId;
    }
    public boolean isAllowOverwrite() {
        return overwrite;
    }
    public boolean isSilentMode() {
        return silent;
    }
    public String getNotificationText() {
        return message;
    }
    public boolean isAllowParallel() {
        return parallel;
    }
    public boolean isShowProgress() {
        return progress;
    }
    public int getUpdateInterval() {
        return updateInterval;
    }
    public DurationResolver getDownloadSettings() {
        return settings;
    }
    public int getPriority() {
        return priority;
    }
    public boolean isIgnoreCache() {
        return ignoreCache;
    }
    public boolean isCheckSpace() {
        return checkSpace;
    }
    public boolean isHideNotification() {
        return hidden;
    }
    public EnqueueType getEnqueueMode() {
        return queueMode;
    }
    public String getSaveName() {
        return saveName;
    }
    public boolean isShowToast() {
        return toast;
    }
    public Processor getThreadPool() {
        return threadPool;
    }
    public DownloadErrorListener getStatusListener() {
        return statusListener;
    }
    public DownloadChunkInfo getNetworkHandler() {
        return networkHandler;
    }
    public DownloadInterceptor getInterceptor() {
        return interceptor;
    }
    public DownloadTaskListener getInstallListener() {
        return installListener;
    }
    public boolean isShowNotificationOnComplete() {
        return showOnComplete;
    }
    public boolean isInstallOnFinish() {
        return installOnComplete;
    }
    /**
     * Live list: changes made by the caller are seen by the builder and the reverse.
     */
    public List<ChunkListener> getListeners() {
        return listeners;
    }
    public int getRetryInterval() {
        return retryDelay;
    }
    public long getTotalSize() {
        return totalSize;
    }
    /**
     * The array itself is returned, so writes into it change the builder's ranges.
     */
    public int[] getSegmentRanges() {
        return segments;
    }
    public String getFileSuffix() {
        return fileSuffix;
    }
    public Activity getActivity() {
        return activity;
    }
    public DownloadTaskBuilder setEnqueueMode(EnqueueType mode) {
        this.queueMode = mode;
        return this;
    }
    public DownloadTaskBuilder setChunkSize(long chunkSize) {
        this.chunkSize = chunkSize;
        return this;
    }
    public DownloadTaskBuilder setBackupListener(DownloadMonitor listener) {
        this.listener2 = listener;
        return this;
    }
    /**
     * Null and already present listeners (by equals) are ignored. The lock keeps two threads from
     * both passing the contains check and adding the same listener.
     */
    public DownloadTaskBuilder addListener(ChunkListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        return this;
    }
    public List<String> getExtraStrings() {
        return extraLinks;
    }
    /**
     * Despite the name, this stores the HTTP header list read back by getDownloadInfos.
     */
    public DownloadTaskBuilder setDownloadInfos(List<HttpHeader> headers) {
        this.httpHeaders = headers;
        return this;
    }
    /**
     * Stored in monitor, read back by getRequestParams.
     */
    public DownloadTaskBuilder setRequestParams(Monitor monitor) {
        this.monitor = monitor;
        return this;
    }
    public DownloadTaskBuilder setNetworkHandler(DownloadChunkInfo handler) {
        this.networkHandler = handler;
        return this;
    }
    /**
     * Stored in type, read back by getTaskName.
     */
    public DownloadTaskBuilder setTaskName(String name) {
        this.type = name;
        return this;
    }
    public DownloadTaskBuilder setExtraJson(JSONObject json) {
        this.messageObj = json;
        return this;
    }
    /**
     * Stored in prompt, read back by isShowDialog.
     */
    public DownloadTaskBuilder setShowDialog(boolean show) {
        this.prompt = show;
        return this;
    }
    public boolean isKeepAlive() {
        return headless;
    }
    /**
     * Returns void, so it cannot sit inside a setter chain.
     */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }
    public boolean isNotifyOnProgress() {
        return notifyProgress;
    }
    public String getDialogTitle() {
        return title;
    }
    public DownloadTaskBuilder setMaxThreads(int threads) {
        this.maxThreads = threads;
        return this;
    }
    public JSONObject getExtraJson() {
        return messageObj;
    }
    public Monitor getRequestParams() {
        return monitor;
    }
    public Context getAppContext() {
        return appContext;
    }
    public DownloadTaskBuilder setSaveName(String saveName) {
        this.saveName = saveName;
        return this;
    }
    public DownloadTaskBuilder setBackgroundMode(boolean background) {
        this.background = background;
        return this;
    }
    public DownloadTaskBuilder setMaxRetry(int attempts) {
        this.maxAttempts = attempts;
        return this;
    }
    public DownloadTaskBuilder setSavePath(@NonNull String path) {
        this.filePath = path;
        return this;
    }
    /**
     * The flag lands in verified, and isSkipVerify returns it unchanged, so true means
     * verification is skipped.
     */
    public DownloadTaskBuilder setSkipVerify(boolean skip) {
        this.verified = skip;
        return this;
    }
    public String getAppId() {
        return appId;
    }
    public DownloadTaskBuilder setUpdateInterval(int interval) {
        this.updateInterval = interval;
        return this;
    }
    public DownloadTaskBuilder setNotificationTitle(String title) {
        this.notificationTitle = title;
        return this;
    }
    public DownloadTaskBuilder setForceInstall(boolean force) {
        this.forceInstall = force;
        return this;
    }
    public String getTaskName() {
        return type;
    }
    public DownloadTaskBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }
    public DownloadTaskBuilder setResumeEnabled(boolean enable) {
        this.resumeEnabled = enable;
        return this;
    }
    public DownloadTaskBuilder setMimeType(String mimeType) {
        this.mime_type = mimeType;
        return this;
    }
    public String getSavePath() {
        return filePath;
    }
    public DownloadTaskBuilder setRetryInterval(int interval) {
        this.retryDelay = interval;
        return this;
    }
    public int getBufferSize() {
        return bufferSize;
    }
    public String getMimeType() {
        return mime_type;
    }
    public DownloadTaskBuilder setCheckSpace(boolean check) {
        this.checkSpace = check;
        return this;
    }
    public String getNotificationTitle() {
        return notificationTitle;
    }
    public DownloadTaskBuilder setShowToast(boolean show) {
        this.toast = show;
        return this;
    }
    public boolean isForceInstall() {
        return forceInstall;
    }
    /**
     * Stored in headless, read back by isKeepAlive.
     */
    public DownloadTaskBuilder setKeepAlive(boolean keepAlive) {
        this.headless = keepAlive;
        return this;
    }
    public DownloadTaskBuilder setNotifyOnProgress(boolean notify) {
        this.notifyProgress = notify;
        return this;
    }
    public BaseDownloadNotification getNotificationConfig() {
        return notification;
    }
    public ChunkIndexResolver getInstallHandler() {
        return handler;
    }
    public boolean isResumeEnabled() {
        return resumeEnabled;
    }
    public boolean isRetryOnFail() {
        return retryOnFail;
    }
    public int getMaxThreads() {
        return maxThreads;
    }
    public String getTargetPackage() {
        return packageName;
    }
    public int getMaxRetry() {
        return maxAttempts;
    }
    public TaskDispatcher getDownloadMonitor() {
        return dispatcher;
    }
    public long getChunkSize() {
        return chunkSize;
    }
    public String getUserAgent() {
        return userAgent;
    }
    public DownloadMonitor getDownloadListener() {
        return listener;
    }
    public DownloadTaskBuilder setExtraStrings(List<String> strings) {
        this.extraLinks = strings;
        return this;
    }
    public List<HttpHeader> getDownloadInfos() {
        return httpHeaders;
    }
    public DownloadTaskBuilder setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }
    public DownloadTaskBuilder setSilentMode(boolean silent) {
        this.silent = silent;
        return this;
    }
    public boolean isShowDialog() {
        return prompt;
    }
    public DownloadTaskBuilder setFileSuffix(String suffix) {
        this.fileSuffix = suffix;
        return this;
    }
    public boolean isBackgroundMode() {
        return background;
    }
    /**
     * Stored in message, read back by getNotificationText.
     */
    public DownloadTaskBuilder setNotificationText(String text) {
        this.message = text;
        return this;
    }
    public DownloadTaskBuilder setAllowOverwrite(boolean allow) {
        this.overwrite = allow;
        return this;
    }
    public DownloadTaskBuilder setIgnoreCache(boolean ignore) {
        this.ignoreCache = ignore;
        return this;
    }
    public DownloadTaskBuilder setShowProgress(boolean show) {
        this.progress = show;
        return this;
    }
    public boolean isSkipVerify() {
        return verified;
    }
    /**
     * Stored in packageName, read back by getTargetPackage.
     */
    public DownloadTaskBuilder setTargetPackage(String pkg) {
        this.packageName = pkg;
        return this;
    }
    public DownloadTaskBuilder setAllowParallel(boolean parallel) {
        this.parallel = parallel;
        return this;
    }
    public boolean isAutoResume() {
        return autoResume;
    }
    public DownloadTaskBuilder setDialogTitle(String title) {
        this.title = title;
        return this;
    }
    public DownloadTaskBuilder setHideNotification(boolean hide) {
        this.hidden = hide;
        return this;
    }
    public DownloadMonitor getBackupListener() {
        return listener2;
    }
    public DownloadTaskBuilder setRetryOnFail(boolean retry) {
        this.retryOnFail = retry;
        return this;
    }
}
