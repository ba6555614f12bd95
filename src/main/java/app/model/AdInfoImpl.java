/*
 * Holds one download's description as plain fields read through the AdDownloadModel getters.
 * Instances come from Builder, which fills a single AdInfoImpl created up front and returns that
 * same object from build(), so Builder calls made after build() still modify the returned
 * instance. A few public setters on the class also change it after construction. Two getters
 * compute instead of returning a field: isPatchApplyHandled wraps the extra JSON in settings and
 * checks the MIME type, and getDownloadId asks the download engine for the latest record of the
 * download URL.
 */
package app.model;

import app.json2.JsonUtils;
import app.download.model.AdDownloadModel;
import adsdk.download.lib.api.base.link.OpenUrlPair;
import app.download.event.EventHandler;
import app.download.settings.AppSettings;

import app.download.controller.ExceptionReporter;

import android.content.Context;

import com.ss.android.socialbase.downloader.depend.DownloadChunkInfo;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Defaults: executor group 2, display type 1; ad, download allowed, show notification and show
 * auto-resume notification true; the other flags false, other numbers 0 and references null.
 */
public class AdInfoImpl implements AdDownloadModel {
  protected OpenUrlPair deepLink; protected DownloadChunkInfo fileUriProvider; protected boolean downloadAllowed = true, autoInstallWithoutNotify, needWifi, needIndependentProcess, showAutoResumeNotification = true, distinctDirectory, showNotification = true, silentDownload = false, ad = true;
  protected String filePath, downloadUrl, notificationJumpUrl, appName, mimeType, logExtra, name, md5, appIcon, packageName, fileName, versionName, adTag;
  protected long id, expectFileLength, extValue, throttleNetSpeed;
  protected EventHandler adDelegate;
  protected List<String>backupUrls, segmentUrls;
  protected int versionCode, modelType, executorGroup = 2; protected int displayType = 1;
  protected JSONObject extraJson, extras, jsonParams; protected Map<String, String> headers;
  @Override public long getId() { return id; }
  @Override public boolean isNeedIndependentProcess() { return needIndependentProcess; }
  @Override public boolean isShowNotification() { return showNotification; }
  @Override public long getExtValue() { return extValue; }
  @Override public long getExpectFileLength() { return expectFileLength; }
  @Override public String getDownloadUrl() { return downloadUrl; }
  @Override public List<String> getBackupUrls() { return backupUrls; }
  @Override public List<String> getSegmentUrls() { return segmentUrls; }
  @Override public EventHandler getAdDelegate() { return adDelegate; }
  @Override public String getAppIcon() { return appIcon; }
  @Override public long getThrottleNetSpeed() { return throttleNetSpeed; }
  @Override public JSONObject getExtras() { return extras; }
  @Override public JSONObject getJsonParams() { return jsonParams; }
  @Override public String getMd5() { return md5; }
  @Override public String getAdTag() { return adTag; }
  @Override public int getDisplayType() { return displayType; } @Override public int getModelType() { return modelType; }
  @Override public DownloadChunkInfo getFileUriProvider() { return fileUriProvider; }
  @Override public String getName() { return name; }
  @Override public String getAppName() { return appName; }
  @Override public OpenUrlPair getDeepLink() { return deepLink; }
  // 依据扩展 JSON 中的配置与 MIME 类型判断是否为补丁包
  @Override public boolean isPatchApplyHandled() { return JsonUtils.isApkPatchType(AppSettings.forJson(getExtraJson()), getMimeType()); }
  @Override public boolean isShowAutoResumeNotification() { return showAutoResumeNotification; }
  @Override public String getNotificationJumpUrl() { return notificationJumpUrl; }
  @Override public Map<String, String> getHeaders() { return headers; } @Override public int getVersionCode() { return versionCode; }
  @Override public boolean isDistinctDirectory() { return distinctDirectory; } @Override public boolean isAd() { return ad; } @Override public int getExecutorGroup() { return executorGroup; } @Override public boolean isDownloadAllowed() { return downloadAllowed; }
  @Override public boolean isSilentDownload() { return silentDownload; }
  /**
   * getExtraJson() returns the extraJson field, which is distinct from extras.
   */
  @Override public String getFilePath() { return filePath; } @Override public JSONObject getExtraJson() { return extraJson; }
  @Override public String getLogExtra() { return logExtra; }
  @Override public String getPackageName() { return packageName; } @Override public String getFileName() { return fileName; }
  /** The engine's id of the latest download of this model's URL; 0 while it has none. */
  @Override public int getDownloadId() {
    // Without an application context no lookup is made and the method returns 0.
    Context context = ExceptionReporter.getAppContext();
    // Downloader.getInstance is reached only with a non-null context, and the lookup is keyed by
    // downloadUrl alone.
    List<DownloadInfo> infos = context == null ? null : Downloader.getInstance(context).getDownloadInfoList(downloadUrl);
    // The last element of the list is taken as the latest, e.g. ids [5, 9] give 9; a null or empty
    // list gives 0.
    return infos == null || infos.isEmpty() ? 0 : infos.get(infos.size() - 1).getId();
  }
  @Override public String getMimeType() { return mimeType; } @Override public boolean isAutoInstallWithoutNotify() { return autoInstallWithoutNotify; }
  @Override public boolean isNeedWifi() { return needWifi; } @Override public String getVersionName() { return versionName; }
  /**
   * The setters below change an already built instance and return it for chaining, except
   * setExtValue.
   */
  public AdInfoImpl setExpectFileLength(long size) { expectFileLength = size; return this; }
  public AdInfoImpl setMd5(String md5) { this.md5 = md5; return this; }
  public void setExtValue(long value) { extValue = value; }
  public AdInfoImpl setDownloadUrl(String url) { this.downloadUrl = url; return this; }
  /**
   * Implements the interface setter by delegating to setFilePath, so getFilePath() returns the new
   * path afterwards.
   */
  @Override public AdDownloadModel setDownloadPath(String path) { setFilePath(path); return this; }
  public AdInfoImpl setFilePath(String filePath) { this.filePath = filePath; return this; }
  public AdInfoImpl setId(long id) { this.id = id; return this; }
  /**
   * The long is narrowed by a plain cast, so values outside int range wrap, e.g. 4294967297L
   * becomes 1.
   */
  public AdInfoImpl setModelType(long modelType) { this.modelType = (int) modelType; return this; }

  /**
   * Protected, so code outside this package and its subclasses must use Builder.
   */
  protected AdInfoImpl() { super(); }

  /**
   * Each setter writes straight into the one instance held in info and returns this. build()
   * returns that instance without copying, so two build() calls give the same object and a builder
   * reused after build() changes objects already handed out.
   */
  public static final class Builder {
    AdInfoImpl info = new AdInfoImpl();
    /**
     * Same effect as setExpectFileLength on this builder.
     */
    @Deprecated public Builder setExpectFileLengthLegacy(long size) { setExpectFileLength(size); return this; }
    public Builder setNeedIndependentProcess(boolean need) { info.needIndependentProcess = need; return this; }
    /**
     * Takes an int directly, unlike the instance setter, which narrows a long.
     */
    public Builder setModelType(int type) { info.modelType = type; return this; }
    public Builder setExtras(JSONObject json) { info.extras = json; return this; }
    public Builder setMd5(String md5) { info.md5 = md5; return this; }
    public Builder setAppIcon(String appIcon) { info.appIcon = appIcon; return this; }
    public Builder setFilePath(String filePath) { info.filePath = filePath; return this; } public AdInfoImpl build() { return info; }
    public Builder setFileUriProvider(DownloadChunkInfo provider) { info.fileUriProvider = provider; return this; } public Builder setVersionCode(int code) { info.versionCode = code; return this; }
    public Builder setDistinctDirectory(boolean distinct) { info.distinctDirectory = distinct; return this; } public Builder setExpectFileLength(long size) { info.expectFileLength = size; return this; }
    public Builder setAppName(String appName) { info.appName = appName; return this; } public Builder setNeedWifi(boolean needWifi) { info.needWifi = needWifi; return this; }
    public Builder setVersionName(String name) { info.versionName = name; return this; } public Builder setExtValue(long value) { info.extValue = value; return this; }
    public Builder setDownloadUrl(String url) { info.downloadUrl = url; return this; }
    public Builder setIsAd(boolean ad) { info.ad = ad; return this; }
    public Builder setLogExtra(String logExtra) { info.logExtra = logExtra; return this; }
    public Builder setMimeType(String mimeType) { info.mimeType = mimeType; return this; } public Builder setDeepLink(OpenUrlPair deepLink) { info.deepLink = deepLink; return this; }
    public Builder setId(long id) { info.id = id; return this; }
    public Builder setPackageName(String packageName) { info.packageName = packageName; return this; }
  }
}
