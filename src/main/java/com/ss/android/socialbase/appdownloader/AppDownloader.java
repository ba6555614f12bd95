/*
 * Holds one process-wide instance that turns a DownloadTaskBuilder into a fully configured
 * DownloadTask, starts it and returns its id. It also stores the hooks and listeners that other
 * download code reads back through the getters. addDownloadTask cleans up the headers, file name,
 * MIME type and save path, derives the id from url and path, binds per-task settings under that
 * id, and then starts the task either at once or after a notification permission dialog.
 * initialize must be called with a non-null context; it sets up DownloadComponentManager, the
 * broadcast receiver and the retry callback once per process.
 */
package com.ss.android.socialbase.appdownloader;

import sdk.download.core.base.common.monitor.DownloadEventDispatcher;
import sdk.download.core.base.common.log.DownloadLogger;
import sdk.download.core.base.common.mime.MimeTypeRegistry;
import app.download.settings.AppSettings;
import ad.sdk.download.app.core.lifecycle.ForegroundMonitor;
import downloader.ipc.adapter.DownloadFileUtils;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.ui.AppDownloadMonitor;
import com.ss.android.socialbase.appdownloader.ui.BitmapCache;
import com.ss.android.socialbase.appdownloader.ui.NotificationPermissionHelper;
import com.ss.android.socialbase.downloader.depend.ChunkListener;
import com.ss.android.socialbase.downloader.depend.DownloadConfig;
import com.ss.android.socialbase.downloader.depend.DownloadErrorListener;
import com.ss.android.socialbase.downloader.depend.DownloadMonitor;
import com.ss.android.socialbase.downloader.downloader.DownloadCallback;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.impls.RetryScheduler;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * AppDownloader 主类，负责创建下载任务并管理全局回调
 */

public class AppDownloader {
  private static final String TAG = "";

  /**
   * Volatile so the double-checked locking in getInstance never hands out a half-built instance to
   * another thread.
   */
  private static volatile AppDownloader instance;

  // 配置
  private AppDownloadInterfaces.Config downloadConfig;

  // 回调接口
  private AppDownloadInterfaces.DownloadListener downloadListener;

  /**
   * Only read through getTaskHandler; no setter here assigns it.
   */
  private AppDownloadInterfaces.TaskHandler taskHandler;
  /**
   * Read by the default error listener in addDownloadTask each time an error fires, so a listener
   * set later through initWithListeners still receives errors from tasks created earlier.
   */
  private DownloadFailureListener failureListener;
  private AppDownloadInterfaces.DownloadStatusCallback downloadCallback;

  // 额外处理器
  private String savePath;
  private AppDownloadInterfaces.StatusListener statusListener;
  private AppDownloadInterfaces.DownloadInterceptor downloadInterceptor;
  private com.ss.android.socialbase.downloader.depend.Processor downloadMonitor;
  private com.ss.android.socialbase.downloader.depend.DownloadTaskListener downloadFilter;

  /**
   * Created once and registered for three different intent filters, so the same receiver gets
   * connectivity, boot, download-complete, package and media broadcasts.
   */
  private DownloadReceiver downloadReceiver;

  /**
   * Static, so the one-time setup in initialize runs once per process no matter how often
   * initialize is called.
   */
  private static boolean initialized;
  /**
   * Set only after all three registerReceiver calls have returned without throwing.
   */
  private static boolean receiverRegistered;
  private String userAgent;

  private AppDownloader() {

  }

  /**
   * 添加下载任务，返回下载 id，失败时返回 0
   */
  public int addDownloadTask(DownloadTaskBuilder config) {
    // A missing builder or context returns 0 before anything is built; 0 is the failure value for
    // every early return and for the outer catch.
    if (config == null || config.getAppContext() == null) {
      return 0;
    }
    try {
      List<HttpHeader> headers = normalizeHeaders(config.getHeaders());
      String url = config.getUrl();
      if (TextUtils.isEmpty(url)) {
        return 0;
      }
      // packageFlag is saved on the DownloadInfo after start, and a value of 0 also turns on
      // force, both for the APK name lookup and for startDownloadTask.
      int packageFlag = config.getPackageFlag();
      boolean force = packageFlag == 0;
      String fileName = config.getSaveName();
      String title = config.getTaskName();
      if (TextUtils.isEmpty(fileName)) {
        // Without an explicit save name, the name is derived from url, title and MIME type.
        fileName = AppInstallUtils.getApkFileName(url, title, config.getMimeType(), force);
      }

      // Only the last 255 characters are kept, so the extension survives; a 300-character name
      // loses its first 45 characters.
      if (fileName.length() > 255) {
        fileName = fileName.substring(fileName.length() - 255);
      }

      if (TextUtils.isEmpty(title)) {
        title = fileName;
      }

      String mime = config.getMimeType();
      // An .apk file name overrides any MIME type that AppInstallUtils.isApkMimeType rejects, the
      // same rule that resolveMimeType applies.
      if (fileName.endsWith(".apk")) {
        if (!AppInstallUtils.isApkMimeType(config.getMimeType())) {
          mime = "application/vnd.android.package-archive";
        }
      }


      String path = config.getSavePath();
      if (TextUtils.isEmpty(config.getSavePath())) {
        path = AppInstallUtils.getDefaultInstallDirName();
      }

      if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
        return 0;
      }

      // The id is computed from url and save path before any lookup, and the resume lookup, the
      // settings binding and the existing-record check below all use it.
      int id = DownloadComponentManager.generateDownloadId(url, path);

      // When this flag is set and a record already exists for the id, that record's stored
      // settings replace the builder's; a parse failure is swallowed and the builder's own
      // settings stay.
      boolean resume = AppSettings.forJson(config.getDownloadSettings()).isFlagSet("resume_task_override_settings");
      if (resume) {
        DownloadInfo info = Downloader.getInstance(DownloadComponentManager.getAppContext()).getDownloadInfo(id);
        if (info != null) {
          try {
            String storedSettings = info.getDownloadSettingsString();

            JSONObject jsonObject = new JSONObject(storedSettings);
            config.setDownloadSettings(jsonObject);
          } catch (Throwable e) {
          }
        }
      }

      // The binding comes before the AppSettings.get(id) reads of modify_force and
      // enable_notification_ui below.
      AppSettings.bind(id, config.getDownloadSettings());

      boolean forceRedownload = config.isForceRedownload();

      // 文件已存在但没有对应的下载记录时强制重新下载
      if (AppSettings.get(id).getInt("modify_force", 1) == 1 && !forceRedownload
          && DownloadFileUtils.fileExists(path, fileName)
          && Downloader.getInstance(config.getAppContext()).getDownloadInfo(id) == null) {
        forceRedownload = true;
      }

      DownloadMonitor monitor = config.getMonitor();

      // A default AppDownloadMonitor is created only when the caller gave none and a notification
      // will be shown; explicit notification params take priority over the field-by-field
      // constructor.
      if (monitor == null && (config.isShowNotification() || config.isAutoInstallWithoutNotification())) {
        if (config.getNotificationParams() != null) {
          monitor = new AppDownloadMonitor(config.getNotificationParams());
        } else {
          monitor = new AppDownloadMonitor(config.getAppContext(), id, title, path, fileName, config.getExtra());
        }
      }

      DownloadErrorListener errorListener = config.getErrorListener();
      if (errorListener == null) {
        // The fallback listener reads the failureListener field at call time and does nothing
        // while it is null.
        errorListener = new DownloadErrorListener() {
          @Override
          public void onError(DownloadInfo info, BaseException e, int nextStatus) {
            if (failureListener != null) {
              failureListener.onFailed(info, e, nextStatus);
            }
          }
        };
      }

      // Global chunk listeners are appended to the builder's own, so every task gets them.
      List<ChunkListener> chunkListeners = DownloadComponentManager.getChunkListeners();
      if (!chunkListeners.isEmpty()) {
        for (ChunkListener chunkListener : chunkListeners) {
          config.addChunkListener(chunkListener);
        }
      }

      String extra = config.getExtra();

      // Adds both auto-install flags to the extra JSON; an empty extra starts from an empty
      // object, while extra that is not valid JSON is left unchanged without the flags.
      try {

        JSONObject extraJson;

        if (!TextUtils.isEmpty(extra)) {
          extraJson = new JSONObject(extra);
        } else {
          extraJson = new JSONObject();
        }

        extraJson.put("auto_install_with_notification", config.isAutoInstallWithNotification());
        extraJson.put("auto_install_without_notification", config.isAutoInstallWithoutNotification());
        extra = extraJson.toString();
      } catch (Throwable e) {

      }


      // Same condition that decided whether a default monitor was created.
      boolean showNotification = config.isShowNotification() || config.isAutoInstallWithoutNotification();
      if (showNotification) {
        // The icon bitmap is preloaded only when the notification UI setting is 1 or higher.
        int notificationUi = AppSettings.get(id).getIntFlag("enable_notification_ui");
        if (notificationUi >= 1) {
          BitmapCache.getInstance().loadBitmap(id, config.getIconUrl());
        }
      }

      // 构建下载任务
      DownloadTask task = Downloader.with(config.getAppContext());
      task.url(url);
      task.backupUrls(config.getBackupUrls());
      task.name(fileName);
      task.title(title);
      task.savePath(path);
      task.onlyWifi(config.isOnlyWifi());
      task.extraHeaders(headers);
      task.errorListener(errorListener);
      task.retryCount(config.getRetryCount());
      task.backupUrlRetryCount(config.getBackupUrlRetryCount());
      task.showNotification(showNotification);
      task.extra(extra);
      task.mimeType(mime);
      task.minProgressTimeMsInterval(config.getMinProgressTimeMsInterval());
      task.maxProgressCount(config.getMaxProgressCount());
      task.mainThreadListener(config.getMainThreadListener());
      task.monitor(monitor);
      task.notificationListener(createDownloadConfig(config.getNotificationEventHandler()));
      task.force(forceRedownload);
      task.needHttpsDegrade(config.isNeedHttpsDegrade());

      task.needReuseFirstConnection(config.isNeedReuseFirstConnection());
      task.needChunkDowngradeRetry(config.isNeedChunkDowngradeRetry());
      task.chunkStrategy(config.getChunkStrategy());

      task.needIndependentProcess(config.isNeedIndependentProcess());
      task.needRetryDelay(config.isNeedRetryDelay());
      task.retryDelayTimeArray(config.getRetryDelayTimeArray());
      task.headConnectionAvailable(config.isHeadConnectionAvailable());

      task.needReuseChunkRunnable(config.isNeedReuseChunkRunnable());
      task.needSdkMonitor(config.isNeedSdkMonitor());
      task.monitorScene(config.getMonitorScene());
      task.packageName(config.getPackageName());

      task.md5(config.getMd5());

      task.expectFileLength(config.getExpectFileLength());
      task.autoResumed(config.isAutoResumed());
      task.eventMonitor(config.getEventMonitor());

      task.needPostProgress(config.isNeedPostProgress());
      task.fileUriProvider(config.getFileUriProvider());

      task.forbiddenHandler(config.getForbiddenHandler());
      task.executorGroup(config.getExecutorGroup());
      task.throttleNetSpeed(config.getThrottleNetSpeed());
      task.openLimitSpeed(config.isOpenLimitSpeed());
      task.downloadSettings(config.getDownloadSettings());
      task.iconUrl(config.getIconUrl());

      task.diskSpaceHandler(config.getDiskSpaceHandler());
      task.distinctDirectory(config.isDistinctDirectory());
      task.enqueueType(config.getEnqueueType());
      task.ignoreDataVerify(config.isIgnoreDataVerify());
      task.needCheckPackageName(config.isNeedCheckPackageName());
      task.chunkCalculator(config.getChunkCalculator());
      task.retryCountPolicy(config.getRetryCountPolicy());

      // Completion handlers are passed on only when the builder has at least one.
      if (task != null && !config.getDownloadCompleteHandlers().isEmpty()) {
        task.downloadCompleteHandlers(config.getDownloadCompleteHandlers());
      }

      if (task != null) {
        // The permission dialog is shown only if a notification is wanted, the builder asks for
        // the request, it holds a live activity and notifications are currently off; in every
        // other case the download starts at once.
        if (showNotification && config.isAutoRequestNotificationPermission() && config.getActivity() != null && !config.getActivity().isFinishing() && !NotificationPermissionHelper.areNotificationsEnabled()) {

          final String shownTitle = title;

          // Both outcomes start the download, so denial only affects the notification and not the
          // transfer; the id is returned before either callback runs.
          AppDownloadInterfaces.NotificationPermissionCallback listener = new AppDownloadInterfaces.NotificationPermissionCallback() {
            @Override
            public void onGranted() {
              DownloadLogger.info(TAG, "notification permission granted, start download :" + shownTitle);
              startDownloadTask(task, packageFlag, force);
            }

            @Override
            public void onDenied() {
              DownloadLogger.info(TAG, "notification permission denied, start download :" + shownTitle);
              startDownloadTask(task, packageFlag, force);
            }
          };

          NotificationPermissionHelper.showPermissionDialog(config.getActivity(), listener);
        } else {
          DownloadLogger.info(TAG, "notification permission need not request, start download :" + title);
          startDownloadTask(task, packageFlag, force);
          task.getDownloadInfo();

        }
      }
      return id;
    } catch (Throwable e) {
      // Any failure while building is reported to the builder's event monitor with code 1003 and
      // logged, and 0 is returned.
      DownloadEventDispatcher.dispatchError(config.getEventMonitor(), null, new BaseException(1003, DownloadFileUtils.getErrorMessage(e, "addDownloadTask")), 0);
      DownloadLogger.error(TAG, String.format("add download task error:%s", e));
    }

    return 0;
  }

  /**
   * 根据下载状态执行对应的操作
   */
  public void handleDownloadAction(Context context, int downloadId, int status) {
    try {
      // Statuses -4 and -1 restart, -3 installs, -2 resumes, and 1 to 5, 7 and 8 pause; any other
      // value, such as 0 or 6, does nothing.
      switch (status) {
        case -4:
        case -1:
          Downloader.getInstance(context).restart(downloadId);
          break;
        case -3:
          AppInstallUtils.installApk(context, downloadId, true);
          break;
        case -2:
          Downloader.getInstance(context).resume(downloadId);
          break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 7:
        case 8:
          Downloader.getInstance(context).pause(downloadId);
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Installs the finished download as a user action; true when the install started or was queued.
   */
  public static boolean startInstall(Context context, int downloadId) {
    return AppInstallUtils.installApk(context, downloadId, true) == 1;
  }

  public void initialize(Context context) {
    if (context != null) {
      // Foreground monitoring is registered on every call with a non-null context, unlike the
      // one-time setup below.
      ForegroundMonitor.getInstance().register(context);
    }
    if (context != null && !initialized) {
      MimeTypeRegistry.register("application/vnd.android.package-archive");

      // The context must be set first, because registerReceiver reads it back through
      // DownloadComponentManager.getAppContext().
      DownloadComponentManager.initContext(context);
      DownloadComponentManager.setDownloadListProvider(new AppDownloadTaskListener());

      registerReceivers();
      registerRetryCallback();

      initialized = true;
    }
  }

  /**
   * 初始化并设置回调，非空的回调才会替换已有的回调；savePath 参数未使用
   */
  @Deprecated
  public void initWithListeners(Context context, String savePath, AppDownloadInterfaces.DownloadListener dialogProvider, AppDownloadInterfaces.DownloadStatusCallback callback, DownloadFailureListener failureListener) {
    // Each argument replaces the stored listener only when it is non-null, so passing null keeps
    // the earlier one.
    if (dialogProvider != null) {
      downloadListener = dialogProvider;
    }
    if (callback != null) {
      this.downloadCallback = callback;
    }
    if (failureListener != null) {
      this.failureListener = failureListener;
    }
    initialize(context);
  }

  /**
   * 设置状态监听器
   */
  public void setStatusListener(AppDownloadInterfaces.StatusListener listener) {
    this.statusListener = listener;
  }

  /**
   * 设置下载拦截器
   */
  public void setDownloadInterceptor(AppDownloadInterfaces.DownloadInterceptor interceptor) {
    this.downloadInterceptor = interceptor;
  }

  /**
   * 设置下载监控器
   */
  public void setDownloadMonitor(com.ss.android.socialbase.downloader.depend.Processor monitor) {
    this.downloadMonitor = monitor;
  }

  /**
   * 设置下载过滤器
   */
  public void setDownloadFilter(com.ss.android.socialbase.downloader.depend.DownloadTaskListener filter) {
    this.downloadFilter = filter;
  }


  public void addGlobalListener(DownloadCallback callback) {
    // Hands the callback to the Downloader, where getDownloadManager reads it back; it is not
    // stored in this class.
    Downloader.getInstance(DownloadComponentManager.getAppContext()).setDownloadCallback(callback);
  }

  // ==================== Getters ====================

  public static AppDownloader getInstance() {
    if (instance == null) {
      synchronized (AppDownloader.class) {
        if (instance == null) {
          instance = new AppDownloader();
        }
      }
    }
    return instance;
  }

  private void registerReceivers() {
    // A second call returns at once, so the receiver is not registered twice.
    if (receiverRegistered) {
      return;
    }

    if (downloadReceiver == null) {
      downloadReceiver = new DownloadReceiver();
    }

    try {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
      intentFilter.addAction("android.intent.action.BOOT_COMPLETED");
      intentFilter.addAction("android.ss.intent.action.DOWNLOAD_COMPLETE");
      IntentFilter packageFilter = new IntentFilter();
      packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
      packageFilter.addAction("android.intent.action.PACKAGE_REPLACED");
      // Package broadcasts carry a package: data URI, and a filter without that scheme would not
      // match them; mount broadcasts likewise carry a file: URI.
      packageFilter.addDataScheme("package");
      IntentFilter mediaFilter = new IntentFilter();
      mediaFilter.addAction("android.intent.action.MEDIA_MOUNTED");
      mediaFilter.addDataScheme("file");

      registerReceiver(intentFilter);
      registerReceiver(packageFilter);
      registerReceiver(mediaFilter);

      receiverRegistered = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * The download-complete action is the app's own, so from Android 13 on the receiver is registered
   * as not exported; system broadcasts still reach it.
   */
  private void registerReceiver(IntentFilter filter) {
    Context context = DownloadComponentManager.getAppContext();
    // Android 13 and later (API 33) take an explicit export flag; older versions use the
    // two-argument call.
    if (Build.VERSION.SDK_INT >= 33) {
      context.registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      context.registerReceiver(downloadReceiver, filter);
    }
  }

  public void setUserAgent(String userAgent) {
    // Null or empty values are ignored and the previous agent is kept.
    if (TextUtils.isEmpty(userAgent)) {
      return;
    }
    this.userAgent = userAgent;
  }

  public void deleteTask(String appId) {
    // Passes the id as a one-element category list to restartActiveByCategory.
    Downloader.getInstance(DownloadComponentManager.getAppContext()).restartActiveByCategory(java.util.Collections.singletonList(appId));
  }

  /**
   * Copies only headers that are non-null and have a non-empty name and value, then adds the
   * default User-Agent unless one named exactly User-Agent was kept; a header named user-agent in
   * lower case is kept and the default is added as well.
   */
  private List<HttpHeader> normalizeHeaders(List<HttpHeader> originalHeaders) {
    List<HttpHeader> list = new ArrayList<>();
    boolean hasUserAgent = false;
    if (originalHeaders != null && originalHeaders.size() > 0) {
      for (HttpHeader header : originalHeaders) {
        if (header != null && !TextUtils.isEmpty(header.getName()) && !TextUtils.isEmpty(header.getValue())) {
          if (header.getName().equals("User-Agent")) {
            hasUserAgent = true;
          }
          list.add(new HttpHeader(header.getName(), header.getValue()));
        }
      }
    }
    if (!hasUserAgent) {
      list.add(new HttpHeader("User-Agent", AppDownloadConstants.Http.DEFAULT_USER_AGENT));
    }
    return list;
  }

  // ==================== Private Helpers ====================

  /**
   * 将通知事件处理器适配为 DownloadConfig
   */
  private DownloadConfig createDownloadConfig(final AppDownloadInterfaces.NotificationEventHandler eventHandler) {
    // Without a handler the task gets a null notification listener.
    if (eventHandler == null) {
      return null;
    }
    return new DownloadConfig() {
      @Override
      public void onNotificationEvent(int status, DownloadInfo downloadInfo, String apkPath, String packageName) {
        // Statuses 1, 3, 5, 6 and 7 pass the package and app name from the DownloadInfo; 8 passes
        // the id and the packageName argument; 9 and 10 call the two handleEvent overloads; other
        // statuses are ignored.
        switch (status) {
          case 1:
          case 3:
          case 5:
          case 6:
          case 7:
            eventHandler.onNotificationEvent(status, apkPath, downloadInfo.getPackageName(), downloadInfo.getAppName());
            break;
          case 8:
            eventHandler.onDownloadEvent(status, downloadInfo.getId(), apkPath, packageName);
            break;
          case 9:
            eventHandler.handleEvent(DownloadComponentManager.getAppContext(), apkPath);
            break;
          case 10:
            eventHandler.handleEvent(downloadInfo);
            break;
          default:
            break;
        }
      }

      @Override
      public boolean shouldHandle(boolean notificationEnabled) {
        return eventHandler.shouldHandle(notificationEnabled);
      }

      @Override
      public String getTag() {
        return eventHandler.getTag();
      }
    };

  }

  /**
   * 查询指定目录下的下载信息
   */
  private DownloadInfo findDownloadInfo(Context context, String url, File dir) {
    // Returns null instead of querying when the directory is null, which the getExternalFilesDir
    // lookup in getAppDownloadInfo depends on.
    if (context == null || TextUtils.isEmpty(url) || dir == null) {
      return null;
    }
    return Downloader.getInstance(context).getDownloadInfo(url, dir.getAbsolutePath());
  }

  /**
   * 从已完成列表中查找下载信息
   */
  private DownloadInfo findCompletedDownload(Context context, String url) {
    List<DownloadInfo> list = Downloader.getInstance(context).getDownloadInfoList(url);
    if (list != null) {
      for (DownloadInfo info : list) {
        // Returns the first record, in list order, whose isDownloaded is true.
        if (info != null && info.isDownloaded()) {
          return info;
        }
      }
    }
    return null;
  }

  private void registerRetryCallback() {
    // Retries are sent to RetryJobSchedulerService only on API 21 or later; on older versions no
    // retry callback is set here.
    if (Build.VERSION.SDK_INT >= 21) {
      RetryScheduler.setRetryCallback(new RetryScheduler.RetryCallback() {
        @Override
        public void scheduleRetry(DownloadInfo downloadInfo, long currentBytes, boolean needRetry, int currentRetryCount) {
          RetryJobSchedulerService.schedule(downloadInfo, currentBytes, needRetry, currentRetryCount);
        }
      });
    }
  }

  /**
   * 组要开启下载任务的公共代码
   */
  private void startDownloadTask(DownloadTask task, int packageFlag, boolean force) {
    if (task == null) {
      return;
    }

    // The DownloadInfo is read only after startDownload, and packageFlag and force are written
    // onto that record.
    task.startDownload();

    DownloadInfo updatedInfo = task.getDownloadInfo();
    if (updatedInfo != null) {
      updatedInfo.setPackageFlag(packageFlag);
    }

    // Force is only ever set to true here, never cleared.
    if (updatedInfo != null && force) {
      updatedInfo.setForce(force);
    }
  }


  /**
   * 文件名为 apk 时修正 MIME 类型
   */
  public String resolveMimeType(String fileName, String contentTypeHeader) {
    // ("a.apk", "text/plain") gives the APK type when isApkMimeType rejects text/plain; ("a.zip",
    // anything) or an empty file name returns the header unchanged.
    String mime = contentTypeHeader;
    if (!TextUtils.isEmpty(fileName)) {
      if (fileName.endsWith(".apk")) {
        if (!AppInstallUtils.isApkMimeType(contentTypeHeader)) {
          mime = "application/vnd.android.package-archive";
        }
      }
    }
    return mime;
  }

  public DownloadCallback getDownloadManager() {
    return Downloader.getInstance(DownloadComponentManager.getAppContext()).getDownloadCallback();
  }

  /**
   * 获取应用的下载信息
   */
  public DownloadInfo getAppDownloadInfo(Context context, String url) {
    if (TextUtils.isEmpty(url) || context == null) {
      return null;
    }

    try {
      // Directories are searched in a fixed order: the global save dir, the app's external
      // Downloads, the public Downloads, then internal files; the first match wins.
      File downloadDir = getDownloadDir();
      DownloadInfo downloadInfo = findDownloadInfo(context, url, downloadDir);
      if (downloadInfo == null) {
        downloadInfo = findDownloadInfo(context, url, context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
      }
      if (downloadInfo == null) {
        downloadInfo = findDownloadInfo(context, url, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
      }
      if (downloadInfo == null) {
        downloadInfo = findDownloadInfo(context, url, context.getFilesDir());
      }
      // The list fallback is used only when every directory lookup missed and the global settings
      // flag is set.
      boolean getByList = AppSettings.empty().isFlagSet("get_download_info_by_list");
      if (downloadInfo == null && getByList) {
        downloadInfo = findCompletedDownload(context, url);
      }
      return downloadInfo;
    } catch (Throwable e) {
      // Errors are logged and null is returned, the same as when nothing is found.
      DownloadLogger.info(TAG, String.format("getAppDownloadInfo error:%s", e.getMessage()));
    }
    return null;
  }

  public List<DownloadInfo> listApkDownloads(Context context) {
    return Downloader.getInstance(context).getDownloadInfos("application/vnd.android.package-archive");
  }

  public List<DownloadInfo> listFinishedApkDownloads(Context context) {
    return Downloader.getInstance(context).getFinishedDownloadInfos("application/vnd.android.package-archive");
  }

  // ==================== Getters ====================

  public boolean isPackageFlagEnabled() {
    JSONObject flags = AppSettings.globalJson();
    // A missing key defaults to 1, so the flag counts as enabled.
    return flags.optInt("package_flag_config", 1) == 1;
  }

  public AppDownloadInterfaces.DownloadListener getDownloadListener() {
    return downloadListener;
  }

  public AppDownloadInterfaces.DownloadStatusCallback getDownloadCallback() {
    return downloadCallback;
  }

  public DownloadFailureListener getFailureListener() {
    return failureListener;
  }

  public AppDownloadInterfaces.Config getDownloadConfig() {
    return downloadConfig;
  }

  public AppDownloadInterfaces.TaskHandler getTaskHandler() {
    return taskHandler;
  }

  public AppDownloadInterfaces.DownloadInterceptor getDownloadInterceptor() {
    return downloadInterceptor;
  }

  public AppDownloadInterfaces.StatusListener getStatusListener() {
    return statusListener;
  }

  public File getDownloadDir() {
    return Downloader.getInstance(DownloadComponentManager.getAppContext()).getGlobalSaveDir();
  }

  public String getSavePath() {
    return savePath;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public com.ss.android.socialbase.downloader.depend.Processor getDownloadMonitor() {
    return downloadMonitor;
  }

  public com.ss.android.socialbase.downloader.depend.DownloadTaskListener getDownloadFilter() {
    return downloadFilter;
  }

  // ==================== Install hooks ====================

  private DownloadEventListener downloadEventListener;
  private AppDownloadInterfaces.InstallHandler installHandler;
  // read by the installer; none is set
  private AppDownloadInterfaces.InstallListener installListener;
  private AppDownloadInterfaces.InstallResultListener installResultListener;
  private AppDownloadInterfaces.IntentHandler intentHandler;
  private AppDownloadInterfaces.UriProvider uriProvider;
  private AppDownloadInterfaces.DialogBuilderFactory dialogBuilderFactory;

  /**
   * Keeps the host's downloader configuration and sets the app downloader up.
   */
  public void setDownloadConfig(AppDownloadInterfaces.Config config) {
    this.downloadConfig = config;
    // Initializes with the context DownloadComponentManager already holds; if that is null,
    // initialize does nothing.
    initialize(DownloadComponentManager.getAppContext());
  }

  public void setEventListener(DownloadEventListener listener) {
    this.downloadEventListener = listener;
  }

  public DownloadEventListener getEventListener() {
    return downloadEventListener;
  }

  public void setInstallHandler(AppDownloadInterfaces.InstallHandler handler) {
    this.installHandler = handler;
  }

  public AppDownloadInterfaces.InstallHandler getInstallHandler() {
    return installHandler;
  }

  public AppDownloadInterfaces.InstallListener getInstallListener() {
    return installListener;
  }

  public AppDownloadInterfaces.InstallResultListener getInstallResultListener() {
    return installResultListener;
  }

  public AppDownloadInterfaces.IntentHandler getIntentHandler() {
    return intentHandler;
  }

  public AppDownloadInterfaces.UriProvider getUriProvider() {
    return uriProvider;
  }

  public AppDownloadInterfaces.DialogBuilderFactory getDialogBuilderFactory() {
    return dialogBuilderFactory;
  }

  /**
   * The app's FileProvider, which hands downloaded APKs to the installer.
   */
  public String getFileProviderAuthority() {
    // The authority is the package name plus ".ad.files"; for a package pkg.name it is
    // pkg.name.ad.files.
    return DownloadComponentManager.getAppContext().getPackageName() + ".ad.files";
  }
}
