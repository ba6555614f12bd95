package app.download.model;

import app.download.event.DownloadStatus;
import app.download.event.EventHandler;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface AdDownloadModel {
    
    int getTaskId();

    boolean isResumable();

    boolean isRunning();

    int getPriority();

    int getStatus();

    EventHandler getListenerRegistry();

    boolean isForeground(); 

    com.ss.android.socialbase.downloader.depend.DownloadChunkInfo getSettings();

    boolean isNotificationVisible();

    boolean isCancelable();

    List<String> getBackupUrls();

    int getErrorCode();

    String getErrorMessage();

    boolean isTempFile();

    String getTempPath();

    String getName();

    String getSavePath();

    AdDownloadModel withUrl(String url);

    String getUrl();

    String getMimeType();

    /**
     * Byte counts are long, so sizes beyond Integer.MAX_VALUE, about 2 GiB, fit.
     */
    long getTotalBytes();

    String getFileName();

    long getDownloadedBytes();

    long getLastModified();

    String getDescription();

    String getReferer();

    Map<String, String> getHeaderMap();

    boolean isSegmented();

    boolean isFinished();

    boolean isPaused();

    String getCookie();

    String getUserAgent();

    /**
     * Declared like JsonProvider.toJson, but since this interface does not extend JsonProvider, a
     * model can't be passed where one is expected.
     */
    JSONObject toJson();

    boolean isRetrying();

    String getMd5();

    String getChecksum();

    DownloadStatus getResumePoint();

    List<String> getSegmentUrls();

    JSONObject getJsonExtras();
    
}
