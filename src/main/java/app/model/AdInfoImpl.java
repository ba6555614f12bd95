package app.model;

import app.json2.JsonUtils;
import app.download.model.AdDownloadModel;
import app.downloader.core.api.common.settings.DownloadStatus;
import app.downloader.core.api.common.settings.EventHandler;
import app.download.settings.AppSettings;

import com.ss.android.socialbase.downloader.depend.DownloadChunkInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Defaults: priority 2, status 1; cancelable, segmented, finished, foreground and tempFile true;
 * paused, retrying, resumable and notificationVisible false; other numbers 0 and references null.
 */
public class AdInfoImpl implements AdDownloadModel {
  protected DownloadStatus resumePoint; protected DownloadChunkInfo settings; protected boolean cancelable = true, notificationVisible, retrying, resumable, segmented = true, finished = true, foreground = true, paused = false, tempFile = true;
  protected String cookie, url, savePath, description, referer, tempPath, name, md5, checksum, userAgent, fileName, errorMessage, mimeType;
  protected long totalBytes, lastModified, downloadedBytes;
  protected EventHandler listenerRegistry;
  /**
   * Getters return these lists, maps and JSON objects directly, so callers' changes reach this
   * model.
   */
  protected List<String>backupUrls, segmentUrls;
  protected int errorCode, taskId, priority = 2; protected int status = 1;
  protected JSONObject json, jsonExtras; protected Map<String, String> headerMap;
  @Override public boolean isResumable() { return resumable; }
  @Override public boolean isForeground() { return foreground; }
  @Override public long getLastModified() { return lastModified; }
  @Override public long getTotalBytes() { return totalBytes; }
  @Override public String getUrl() { return url; }
  @Override public List<String> getBackupUrls() { return backupUrls; }
  @Override public List<String> getSegmentUrls() { return segmentUrls; }
  @Override public EventHandler getListenerRegistry() { return listenerRegistry; }
  @Override public String getChecksum() { return checksum; }
  @Override public long getDownloadedBytes() { return downloadedBytes; }
  @Override public JSONObject getJsonExtras() { return jsonExtras; }
  @Override public String getMd5() { return md5; }
  @Override public String getMimeType() { return mimeType; }
  @Override public int getStatus() { return status; } @Override public int getTaskId() { return taskId; }
  @Override public DownloadChunkInfo getSettings() { return settings; }
  @Override public String getName() { return name; }
  @Override public String getDescription() { return description; }
  @Override public DownloadStatus getResumePoint() { return resumePoint; }
  // 依据扩展 JSON 中的配置与 referer 判断是否为补丁包
  @Override public boolean isRunning() { return ((boolean) (JsonUtils.isApkPatchType(AppSettings.forJson(toJson()), getReferer()))); }
  @Override public boolean isSegmented() { return segmented; }
  @Override public String getSavePath() { return savePath; }
  @Override public Map<String, String> getHeaderMap() { return headerMap; } @Override public int getErrorCode() { return errorCode; }
  @Override public boolean isFinished() { return finished; } @Override public boolean isTempFile() { return tempFile; } @Override public int getPriority() { return priority; } @Override public boolean isCancelable() { return cancelable; }
  @Override public boolean isPaused() { return paused; }
  /**
   * toJson() returns the json field, which is distinct from jsonExtras.
   */
  @Override public String getCookie() { return cookie; } @Override public JSONObject toJson() { return json; }
  @Override public String getTempPath() { return tempPath; }
  @Override public String getUserAgent() { return userAgent; } @Override public String getFileName() { return fileName; }
  @Override public String getReferer() { return referer; } @Override public boolean isNotificationVisible() { return notificationVisible; }
  @Override public boolean isRetrying() { return retrying; } @Override public String getErrorMessage() { return errorMessage; }
  /**
   * The setters below change an already built instance and return it for chaining, except
   * setLastModified.
   */
  public AdInfoImpl setTotalBytes(long size) { totalBytes = size; return this; }
  public AdInfoImpl setMd5(String md5) { this.md5 = md5; return this; }
  public void setLastModified(long time) { lastModified = time; }
  public AdInfoImpl setUrl(String url) { this.url = url; return this; }
  @Override public AdDownloadModel withUrl(String u) { setCookie(u); return (AdDownloadModel) this; }
  public AdInfoImpl setCookie(String cookie) { this.cookie = cookie; return this; }
  public AdInfoImpl setStatus(int status) { this.status = status; return this; }

  /**
   * Protected: instances come from the Builder or a subclass.
   */
  protected AdInfoImpl() { super(); }

  /**
   * build() returns the builder's single instance; setters called after build() still change that
   * object.
   */
  public static final class Builder {
    AdInfoImpl info = new AdInfoImpl();
    /**
     * Same effect as setTotalBytes on this builder.
     */
    @Deprecated public Builder setTotalBytesLegacy(long b) { setTotalBytes(b); return this; }
    public Builder setResumable(boolean r) { info.resumable = r; return this; }
    public Builder setTaskId(int id) { info.taskId = id; return this; }
    public Builder setJsonExtras(JSONObject json) { info.jsonExtras = json; return this; }
    public Builder setMd5(String m) { info.md5 = m; return this; }
    public Builder setChecksum(String checksum) { info.checksum = checksum; return this; }
    public Builder setCookie(String c) { info.cookie = c; return this; } public AdInfoImpl build() { return info; }
    public Builder setSettings(DownloadChunkInfo settings) { info.settings = settings; return this; } public Builder setErrorCode(int code) { info.errorCode = code; return this; }
    public Builder setFinished(boolean f) { info.finished = f; return this; } public Builder setTotalBytes(long size) { info.totalBytes = size; return this; }
    public Builder setDescription(String d) { info.description = d; return this; } public Builder setRetrying(boolean r) { info.retrying = r; return this; }
    public Builder setErrorMessage(String msg) { info.errorMessage = msg; return this; } public Builder setLastModified(long time) { info.lastModified = time; return this; }
    public Builder setUrl(String u) { info.url = u; return this; }
    public Builder setTempFile(boolean t) { info.tempFile = t; return this; }
    public Builder setTempPath(String tp) { info.tempPath = tp; return this; }
    public Builder setReferer(String r) { info.referer = r; return this; } public Builder setResumePoint(DownloadStatus point) { info.resumePoint = point; return this; }
  }
}
