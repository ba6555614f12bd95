/*
 * Collects the settings for one download task in a mutable fluent builder. Each setter stores one
 * value, most of them returning the same builder for chaining, and the matching getters hand the
 * values back to the code that creates the task. Every getter returns its field directly, so an
 * unset value reads as its Java default or its field initializer. Apart from addChunkListener and
 * setExtras, setters store their argument unchanged. Several setters and getters are named
 * differently from the field they touch, so pairs must be matched by field; for example,
 * setChunkCount writes the value that getMaxThreads returns.
 */
package com.ss.android.socialbase.appdownloader;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.ss.android.socialbase.appdownloader.AppDownloadInterfaces.DownloadInterceptor;
import com.ss.android.socialbase.appdownloader.AppDownloadInterfaces.NotificationEventHandler;

import com.ss.android.socialbase.downloader.depend.ChunkListener;
import com.ss.android.socialbase.downloader.depend.DownloadChunkInfo;
import com.ss.android.socialbase.downloader.depend.DownloadErrorListener;
import com.ss.android.socialbase.downloader.depend.DownloadMonitor;
import com.ss.android.socialbase.downloader.depend.DownloadTaskListener;
import com.ss.android.socialbase.downloader.depend.Monitor;
import com.ss.android.socialbase.downloader.depend.Notifier;
import com.ss.android.socialbase.downloader.depend.Processor;
import com.ss.android.socialbase.downloader.depend.SpeedCalculator;
import com.ss.android.socialbase.downloader.downloader.ChunkIndexResolver;
import com.ss.android.socialbase.downloader.downloader.DurationResolver;
import com.ss.android.socialbase.downloader.downloader.TaskDispatcher;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.notification.BaseDownloadNotification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import lib.download.sdk.core.base.constants.EnqueueType;

public class DownloadTaskBuilder {
    private DownloadChunkInfo fileUriProvider;
    private Processor eventMonitor;
    private DownloadErrorListener errorListener;
    /**
     * The application context taken in the constructor, not the context that was passed in.
     */
    private Context appContext;
    /**
     * addChunkListener guards this list with its own monitor; getDownloadCompleteHandlers returns
     * this same list, not a copy.
     */
    private List<ChunkListener> chunkListeners = new ArrayList<>();
    private DownloadInterceptor interceptor;
    /**
     * Starts at 5. setChunkCount writes it and getMaxThreads reads it, so the chunk count and the
     * thread cap are one value.
     */
    private int maxThreads = 5;
    /**
     * On by default. setAutoResume and isAutoResumed use it; it is independent of resumeEnabled,
     * which setAllowResume sets.
     */
    private boolean autoResume = true;
    /**
     * Stays 0 until setChunkSize is called; no range check is made in this class.
     */
    private long chunkSize;
    private boolean retryOnFail;
    private String savePath;
    private String fileSuffix;
    private boolean overwrite;
    /**
     * getSegmentRanges returns this same array, so writes through it reach the builder.
     */
    private int[] segments;
    private String userAgent;
    /**
     * Set by setHeaders; the list object is stored as given, not copied.
     */
    private List<HttpHeader> httpHeaders;
    private List<String> backupUrls;
    private int retryCount;
    private int retryDelay;
    private String title;
    /**
     * Filled by setMainThreadListener. It is a separate slot from downloadMonitor even though both
     * hold a DownloadMonitor.
     */
    private DownloadMonitor mainThreadListener;
    private TaskDispatcher retryCountPolicy;
    private String packageName;
    private String notificationText;
    private DownloadTaskListener installListener;
    /**
     * Holds the Monitor from setRequestParams and is read by getRequestParams; it has nothing to
     * do with getMonitor.
     */
    private Monitor monitor;
    private String taskName;
    /**
     * Shares its type with chunkCalculator, but the two are separate fields with separate getters.
     */
    private ChunkIndexResolver chunkStrategy;
    private String url;
    private boolean keepAlive;
    private boolean silent;
    /**
     * True unless setShowDialog(false) is called; isShowDialog reads it.
     */
    private boolean showDialog = true;
    private boolean background = false;
    private DurationResolver retryDelayResolver;
    private boolean ignoreDataVerify = false;
    /**
     * Defaults to the Android package MIME type; setMimeType replaces it and accepts null.
     */
    private String mimeType = "application/vnd.android.package-archive";
    private DownloadMonitor downloadMonitor;
    private BaseDownloadNotification notification;
    private boolean installOnComplete;
    /**
     * True by default; setAllowParallel and isAllowParallel use it.
     */
    private boolean parallel = true;
    private boolean progress;
    /**
     * 150 by default, read by getMinProgressTimeMsInterval and replaced by
     * setMinProgressTimeMsInterval.
     */
    private int updateInterval = 150;
    private int priority;
    private boolean ignoreCache;
    /**
     * True by default; setCheckSpace and isCheckSpace use it.
     */
    private boolean checkSpace = true;
    private boolean hidden;
    /**
     * ENQUEUE_NONE until setEnqueueMode is called.
     */
    private EnqueueType queueMode = EnqueueType.ENQUEUE_NONE;
    private String saveName;
    private boolean toast;
    /**
     * True by default and read by isShowNotificationOnComplete.
     */
    private boolean showOnComplete = true;
    private long expectFileLength;
    private Activity activity;
    /**
     * One object stands behind both getDownloadSettings and getExtraJson, and it is kept by
     * reference.
     */
    private JSONObject downloadSettings;
    private int bufferSize;
    /**
     * True by default; setNotifyOnProgress and isNotifyOnProgress use it.
     */
    private boolean notifyProgress = true;
    private String notificationTitle;
    private boolean forceRedownload;
    /**
     * False by default; only setAllowResume changes it.
     */
    private boolean resumeEnabled;

    public DownloadTaskBuilder(@NonNull Context context, @NonNull String url) {
        // Only the application context is kept, not the passed context itself. @NonNull is just an
        // annotation, so a null context throws here. The url is stored without any check.
        this.appContext = context.getApplicationContext();
        this.url = url;
    }
    public boolean isAllowOverwrite() {
        return overwrite;
    }
    public boolean isSilentMode() {
        return silent;
    }
    public String getNotificationText() {
        return notificationText;
    }
    public boolean isAllowParallel() {
        return parallel;
    }
    public boolean isShowProgress() {
        return progress;
    }
    public int getMinProgressTimeMsInterval() {
        return updateInterval;
    }
    public JSONObject getDownloadSettings() {
        return downloadSettings;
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
    public EnqueueType getEnqueueType() {
        return queueMode;
    }
    public String getSaveName() {
        return saveName;
    }
    public boolean isShowToast() {
        return toast;
    }
    public Processor getEventMonitor() {
        return eventMonitor;
    }
    public DownloadErrorListener getErrorListener() {
        return errorListener;
    }
    public DownloadChunkInfo getFileUriProvider() {
        return fileUriProvider;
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
    public List<ChunkListener> getDownloadCompleteHandlers() {
        return chunkListeners;
    }
    public int getRetryInterval() {
        return retryDelay;
    }
    public long getExpectFileLength() {
        return expectFileLength;
    }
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
    public DownloadTaskBuilder setMonitor(DownloadMonitor listener) {
        // Stores the listener that getMonitor returns; setMainThreadListener fills a different
        // field.
        this.downloadMonitor = listener;
        return this;
    }
    public DownloadTaskBuilder addChunkListener(ChunkListener listener) {
        // Null and duplicates by equals are ignored and order is kept, so adding A, B, A leaves
        // [A, B].
        synchronized (chunkListeners) {
            if (listener != null && !chunkListeners.contains(listener)) {
                chunkListeners.add(listener);
            }
        }
        return this;
    }
    public List<String> getBackupUrls() {
        return backupUrls;
    }
    /**
     * Stores the HTTP header list read back by getHeaders.
     */
    public DownloadTaskBuilder setHeaders(List<HttpHeader> headers) {
        this.httpHeaders = headers;
        return this;
    }
    public DownloadTaskBuilder setRequestParams(Monitor monitor) {
        // Stores a Monitor that getRequestParams reads back; getMonitor returns the other
        // listener, from setMonitor.
        this.monitor = monitor;
        return this;
    }
    public DownloadTaskBuilder setFileUriProvider(DownloadChunkInfo provider) {
        this.fileUriProvider = provider;
        return this;
    }
    public DownloadTaskBuilder setName(String name) {
        this.taskName = name;
        return this;
    }
    public DownloadTaskBuilder setDownloadSettings(JSONObject json) {
        // Kept by reference, so later edits to the object show through both getDownloadSettings
        // and getExtraJson.
        this.downloadSettings = json;
        return this;
    }
    public DownloadTaskBuilder setShowDialog(boolean show) {
        this.showDialog = show;
        return this;
    }
    public boolean isKeepAlive() {
        return keepAlive;
    }
    public void setBufferSize(int bufferSize) {
        // Returns void, unlike the other setters, so it cannot sit inside a call chain.
        this.bufferSize = bufferSize;
    }
    public boolean isNotifyOnProgress() {
        return notifyProgress;
    }
    public String getDialogTitle() {
        return title;
    }
    public DownloadTaskBuilder setChunkCount(int threads) {
        // Writes maxThreads, so setChunkCount(3) makes getMaxThreads return 3.
        this.maxThreads = threads;
        return this;
    }
    public JSONObject getExtraJson() {
        // Returns the JSON object from setDownloadSettings, not the extra text from setExtra or
        // setExtras.
        return downloadSettings;
    }
    public Monitor getRequestParams() {
        return monitor;
    }
    public Context getAppContext() {
        return appContext;
    }
    public DownloadTaskBuilder setFileName(String saveName) {
        // Stored as saveName and read by getSaveName.
        this.saveName = saveName;
        return this;
    }
    public DownloadTaskBuilder setBackgroundMode(boolean background) {
        this.background = background;
        return this;
    }
    public DownloadTaskBuilder setRetryTimes(int attempts) {
        // Stored as retryCount and read by getRetryCount; it is independent of
        // backupUrlRetryCount.
        this.retryCount = attempts;
        return this;
    }
    public DownloadTaskBuilder setSavePath(@NonNull String path) {
        // @NonNull is not checked here, so a null path is stored.
        this.savePath = path;
        return this;
    }
    /**
     * True skips the verification of the downloaded data.
     */
    public DownloadTaskBuilder setIgnoreDataVerify(boolean skip) {
        this.ignoreDataVerify = skip;
        return this;
    }
    public String getUrl() {
        return url;
    }
    public DownloadTaskBuilder setMinProgressTimeMsInterval(int interval) {
        // Replaces the default of 150 without any lower bound.
        this.updateInterval = interval;
        return this;
    }
    public DownloadTaskBuilder setNotificationTitle(String title) {
        this.notificationTitle = title;
        return this;
    }
    public DownloadTaskBuilder setForceRedownload(boolean force) {
        this.forceRedownload = force;
        return this;
    }
    public String getTaskName() {
        return taskName;
    }
    public DownloadTaskBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }
    public DownloadTaskBuilder setAllowResume(boolean enable) {
        // Touches only resumeEnabled; autoResume, read by isAutoResumed, is unaffected.
        this.resumeEnabled = enable;
        return this;
    }
    public DownloadTaskBuilder setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }
    public String getSavePath() {
        return savePath;
    }
    public DownloadTaskBuilder setRetryInterval(int interval) {
        // Stored as retryDelay and read by getRetryInterval; the text from setRetryDelayTimeArray
        // is kept apart.
        this.retryDelay = interval;
        return this;
    }
    public int getBufferSize() {
        return bufferSize;
    }
    public String getMimeType() {
        return mimeType;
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
    public boolean isForceRedownload() {
        return forceRedownload;
    }
    public DownloadTaskBuilder setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }
    public DownloadTaskBuilder setNotifyOnProgress(boolean notify) {
        this.notifyProgress = notify;
        return this;
    }
    public BaseDownloadNotification getNotificationParams() {
        return notification;
    }
    public ChunkIndexResolver getChunkStrategy() {
        return chunkStrategy;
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
    public String getPackageName() {
        return packageName;
    }
    public int getRetryCount() {
        return retryCount;
    }
    public TaskDispatcher getRetryCountPolicy() {
        return retryCountPolicy;
    }
    public long getChunkSize() {
        return chunkSize;
    }
    public String getUserAgent() {
        return userAgent;
    }
    public DownloadTaskBuilder setMainThreadListener(DownloadMonitor listener) {
        this.mainThreadListener = listener;
        return this;
    }
    public DownloadMonitor getMainThreadListener() {
        return mainThreadListener;
    }
    public DownloadTaskBuilder setBackupUrls(List<String> strings) {
        // The list is stored by reference.
        this.backupUrls = strings;
        return this;
    }
    public List<HttpHeader> getHeaders() {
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
        return showDialog;
    }
    public DownloadTaskBuilder setFileSuffix(String suffix) {
        this.fileSuffix = suffix;
        return this;
    }
    public boolean isBackgroundMode() {
        return background;
    }
    public DownloadTaskBuilder setNotificationText(String text) {
        this.notificationText = text;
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
    public boolean isIgnoreDataVerify() {
        return ignoreDataVerify;
    }
    /**
     * Stored in packageName, read back by getPackageName.
     */
    public DownloadTaskBuilder setTargetPackageName(String pkg) {
        this.packageName = pkg;
        return this;
    }
    public DownloadTaskBuilder setAllowParallel(boolean parallel) {
        this.parallel = parallel;
        return this;
    }
    public boolean isAutoResumed() {
        return autoResume;
    }
    public DownloadTaskBuilder setDialogTitle(String title) {
        // Sets the title that getDialogTitle reads; notificationTitle is a separate field.
        this.title = title;
        return this;
    }
    public DownloadTaskBuilder setHideNotification(boolean hide) {
        // Sets the hidden flag read by isHideNotification, independent of showNotification and
        // showOnComplete.
        this.hidden = hide;
        return this;
    }
    public DownloadMonitor getMonitor() {
        // Returns the listener from setMonitor, not the Monitor from setRequestParams.
        return downloadMonitor;
    }
    public DownloadTaskBuilder setRetryOnFail(boolean retry) {
        this.retryOnFail = retry;
        return this;
    }

    // ---- options the app downloader hands to the task ----

    private int packageFlag;
    private String extra;
    private String iconUrl;
    private String md5;
    private String notificationJumpUrl;
    /**
     * Kept as raw text; this class never parses it.
     */
    private String retryDelayTimeArray;
    private String monitorScene;
    private boolean showNotification;
    /**
     * This flag and autoInstallWithoutNotification are independent, so both may be true at once.
     */
    private boolean autoInstallWithNotification;
    private boolean autoInstallWithoutNotification;
    private boolean autoRequestNotificationPermission;
    private boolean onlyWifi;
    private boolean needHttpsDegrade;
    private boolean needReuseFirstConnection;
    private boolean needChunkDowngradeRetry;
    private boolean needIndependentProcess;
    private boolean needRetryDelay;
    private boolean headConnectionAvailable;
    private boolean needReuseChunkRunnable;
    private boolean needSdkMonitor;
    private boolean needPostProgress;
    private boolean openLimitSpeed;
    private boolean distinctDirectory;
    private boolean needCheckPackageName;
    /**
     * A count for the backup URLs, separate from retryCount, which setRetryTimes sets.
     */
    private int backupUrlRetryCount;
    private int maxProgressCount;
    private int executorGroup;
    /**
     * Zero until setThrottleNetSpeed is called; openLimitSpeed is a separate field.
     */
    private long throttleNetSpeed;
    private NotificationEventHandler notificationEventHandler;
    /**
     * Separate from chunkStrategy despite the shared type; getChunkCalculator returns this one.
     */
    private ChunkIndexResolver chunkCalculator;
    private SpeedCalculator forbiddenHandler;
    private Notifier diskSpaceHandler;
    // kept from a download record that is added again
    private String params;
    private String downloadDirName;
    private String cacheDir;
    private String channel;
    private int notifyFlag;
    private int subType;
    private int networkType;
    private int timeoutMs;
    private int splitMode;
    private int requestPolicy;
    private int installRetry;
    private boolean byUser;
    private boolean verifyMd5;

    /**
     * The download's display type; 0 lets the file name come from the task name.
     */
    public DownloadTaskBuilder setExtraFlag(int flag) {
        this.packageFlag = flag;
        return this;
    }
    public int getPackageFlag() {
        return packageFlag;
    }
    /**
     * JSON text whose keys join the task's extras.
     */
    public DownloadTaskBuilder setExtra(String extra) {
        // Shares the field with setExtras, so whichever of the two is called last wins.
        this.extra = extra;
        return this;
    }
    public DownloadTaskBuilder setExtras(JSONObject extras) {
        // Serialized at call time, so later changes to the JSONObject are not seen; null clears
        // the extra.
        this.extra = extras == null ? null : extras.toString();
        return this;
    }
    public String getExtra() {
        return extra;
    }
    public DownloadTaskBuilder setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }
    public String getIconUrl() {
        return iconUrl;
    }
    public DownloadTaskBuilder setMd5(String md5) {
        // Stores the digest text only; verifyMd5, set by setVerifyMd5, is a separate flag.
        this.md5 = md5;
        return this;
    }
    public String getMd5() {
        return md5;
    }
    public DownloadTaskBuilder setTotalBytes(long totalBytes) {
        // Stored as expectFileLength and read by getExpectFileLength.
        this.expectFileLength = totalBytes;
        return this;
    }
    public DownloadTaskBuilder setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
        return this;
    }
    public DownloadTaskBuilder setNotificationJumpUrl(String url) {
        this.notificationJumpUrl = url;
        return this;
    }
    public DownloadTaskBuilder setShowNotification(boolean show) {
        // Independent of hidden, set by setHideNotification, so both flags can be true together.
        this.showNotification = show;
        return this;
    }
    public boolean isShowNotification() {
        return showNotification;
    }
    public DownloadTaskBuilder setAutoInstallWithNotification(boolean autoInstall) {
        this.autoInstallWithNotification = autoInstall;
        return this;
    }
    public boolean isAutoInstallWithNotification() {
        return autoInstallWithNotification;
    }
    public DownloadTaskBuilder setAutoInstallWithoutNotification(boolean autoInstall) {
        this.autoInstallWithoutNotification = autoInstall;
        return this;
    }
    public boolean isAutoInstallWithoutNotification() {
        return autoInstallWithoutNotification;
    }
    public boolean isAutoRequestNotificationPermission() {
        return autoRequestNotificationPermission;
    }
    public DownloadTaskBuilder setWifiOnly(boolean onlyWifi) {
        // Stored as onlyWifi and read by isOnlyWifi.
        this.onlyWifi = onlyWifi;
        return this;
    }
    public boolean isOnlyWifi() {
        return onlyWifi;
    }
    public DownloadTaskBuilder setBackupUrlRetryCount(int count) {
        // Counts retries over backup URLs; the general retry count comes from setRetryTimes.
        this.backupUrlRetryCount = count;
        return this;
    }
    public int getBackupUrlRetryCount() {
        return backupUrlRetryCount;
    }
    public DownloadTaskBuilder setMaxProgressCount(int count) {
        this.maxProgressCount = count;
        return this;
    }
    public int getMaxProgressCount() {
        return maxProgressCount;
    }
    public NotificationEventHandler getNotificationEventHandler() {
        return notificationEventHandler;
    }
    public DownloadTaskBuilder setNeedHttpsDegrade(boolean need) {
        this.needHttpsDegrade = need;
        return this;
    }
    public boolean isNeedHttpsDegrade() {
        return needHttpsDegrade;
    }
    public boolean isNeedReuseFirstConnection() {
        return needReuseFirstConnection;
    }
    public DownloadTaskBuilder setNeedChunkDowngradeRetry(boolean need) {
        this.needChunkDowngradeRetry = need;
        return this;
    }
    public boolean isNeedChunkDowngradeRetry() {
        return needChunkDowngradeRetry;
    }
    public ChunkIndexResolver getChunkCalculator() {
        return chunkCalculator;
    }
    public DownloadTaskBuilder setNeedIndependentProcess(boolean need) {
        this.needIndependentProcess = need;
        return this;
    }
    public boolean isNeedIndependentProcess() {
        return needIndependentProcess;
    }
    public DownloadTaskBuilder setNeedRetryDelay(boolean need) {
        this.needRetryDelay = need;
        return this;
    }
    public boolean isNeedRetryDelay() {
        return needRetryDelay;
    }
    /**
     * Delays between retries in ms, e.g. "1000,3000,5000".
     */
    public DownloadTaskBuilder setRetryDelayTimeArray(String delays) {
        this.retryDelayTimeArray = delays;
        return this;
    }
    public String getRetryDelayTimeArray() {
        return retryDelayTimeArray;
    }
    public DownloadTaskBuilder setHeadConnectionAvailable(boolean available) {
        this.headConnectionAvailable = available;
        return this;
    }
    public boolean isHeadConnectionAvailable() {
        return headConnectionAvailable;
    }
    public DownloadTaskBuilder setNeedReuseChunkRunnable(boolean need) {
        this.needReuseChunkRunnable = need;
        return this;
    }
    public boolean isNeedReuseChunkRunnable() {
        return needReuseChunkRunnable;
    }
    public DownloadTaskBuilder setNeedSdkMonitor(boolean need) {
        this.needSdkMonitor = need;
        return this;
    }
    public boolean isNeedSdkMonitor() {
        return needSdkMonitor;
    }
    public String getMonitorScene() {
        return monitorScene;
    }
    /** Progress is posted to the main-thread listener too. */
    public DownloadTaskBuilder setNeedPostProgress(boolean need) {
        this.needPostProgress = need;
        return this;
    }
    public boolean isNeedPostProgress() {
        return needPostProgress;
    }
    public SpeedCalculator getForbiddenHandler() {
        return forbiddenHandler;
    }
    public DownloadTaskBuilder setExecutorGroup(int group) {
        // Zero until set; the value is stored as given.
        this.executorGroup = group;
        return this;
    }
    public int getExecutorGroup() {
        return executorGroup;
    }
    public DownloadTaskBuilder setThrottleNetSpeed(long speed) {
        // Stores only the number; isOpenLimitSpeed reads openLimitSpeed, which this setter leaves
        // unchanged.
        this.throttleNetSpeed = speed;
        return this;
    }
    public long getThrottleNetSpeed() {
        return throttleNetSpeed;
    }
    public boolean isOpenLimitSpeed() {
        return openLimitSpeed;
    }
    public DownloadTaskBuilder setDiskSpaceHandler(Notifier handler) {
        // Set here and returned unchanged by getDiskSpaceHandler.
        this.diskSpaceHandler = handler;
        return this;
    }
    public Notifier getDiskSpaceHandler() {
        return diskSpaceHandler;
    }
    public DownloadTaskBuilder setDistinctDirectory(boolean distinct) {
        this.distinctDirectory = distinct;
        return this;
    }
    public boolean isDistinctDirectory() {
        return distinctDirectory;
    }
    public boolean isNeedCheckPackageName() {
        return needCheckPackageName;
    }
    public DownloadTaskBuilder setParams(String params) {
        this.params = params;
        return this;
    }
    public DownloadTaskBuilder setNotifyFlag(int notifyFlag) {
        this.notifyFlag = notifyFlag;
        return this;
    }
    public DownloadTaskBuilder setSubType(int subType) {
        this.subType = subType;
        return this;
    }
    public DownloadTaskBuilder setByUser(boolean byUser) {
        // False until set; kept as a plain flag on the builder.
        this.byUser = byUser;
        return this;
    }
    public DownloadTaskBuilder setDownloadDirName(String dirName) {
        this.downloadDirName = dirName;
        return this;
    }
    public DownloadTaskBuilder setNetworkType(int networkType) {
        this.networkType = networkType;
        return this;
    }
    public DownloadTaskBuilder setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
        return this;
    }
    public DownloadTaskBuilder setTimeoutMs(int timeoutMs) {
        // Stored as given with no range check; 0 until set.
        this.timeoutMs = timeoutMs;
        return this;
    }
    public DownloadTaskBuilder setVerifyMd5(boolean verifyMd5) {
        // A flag only; the digest value itself comes from setMd5.
        this.verifyMd5 = verifyMd5;
        return this;
    }
    public DownloadTaskBuilder setSplitMode(int splitMode) {
        this.splitMode = splitMode;
        return this;
    }
    public DownloadTaskBuilder setRequestPolicy(int requestPolicy) {
        this.requestPolicy = requestPolicy;
        return this;
    }
    public DownloadTaskBuilder setChannel(String channel) {
        this.channel = channel;
        return this;
    }
    public DownloadTaskBuilder setInstallRetry(int installRetry) {
        this.installRetry = installRetry;
        return this;
    }
}
