/*
 * Describes one downloadable item: its URLs, including backup and segment URLs; file name, path,
 * expected length, MD5, MIME type and headers; app package, name, icon and version; ad and logging
 * fields; deep link; notification and network flags; and extra JSON.
 */
package app.download.model;

import adsdk.download.lib.api.base.link.OpenUrlPair;
import app.download.event.EventHandler;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface AdDownloadModel {
    
    long getId();

    int getModelType();

    boolean isNeedIndependentProcess();

    boolean isPatchApplyHandled();

    int getExecutorGroup();

    int getDisplayType();

    EventHandler getAdDelegate();

    boolean isShowNotification();

    com.ss.android.socialbase.downloader.depend.DownloadChunkInfo getFileUriProvider();

    boolean isAutoInstallWithoutNotify();

    boolean isDownloadAllowed();

    List<String> getBackupUrls();

    int getVersionCode();

    String getVersionName();

    boolean isAd();

    String getLogExtra();

    String getName();

    String getNotificationJumpUrl();

    /**
     * This is the only setter declared here, and it returns an AdDownloadModel so calls can be
     * chained, though whether that is the same instance is left to the implementation.
     */
    AdDownloadModel setDownloadPath(String path);

    String getDownloadUrl();

    String getAdTag();

    long getExpectFileLength();

    String getFileName();

    long getThrottleNetSpeed();

    long getExtValue();

    String getAppName();

    String getMimeType();

    Map<String, String> getHeaders();

    boolean isShowAutoResumeNotification();

    boolean isDistinctDirectory();

    boolean isSilentDownload();

    String getFilePath();

    String getPackageName();

    /** The engine's id of this model's download; 0 while it has none. */
    int getDownloadId();

    JSONObject getExtraJson();

    JSONObject getJsonParams();

    boolean isNeedWifi();

    String getMd5();

    String getAppIcon();

    OpenUrlPair getDeepLink();

    List<String> getSegmentUrls();

    JSONObject getExtras();
    
}
