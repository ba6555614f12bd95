package app.download.model;

import app.download.event.DownloadStateListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Each outcome has a plain and a WithCode variant; implementations should handle both, since
 * either may be invoked.
 */
public interface DownloadEventListener {
    
    void onStart();
    
    void onPrepared(@NonNull AdDownloadModel inModel, @Nullable DownloadControl inSetting);
    
    void onCompleted(DownloadStateListener inNotify);
    
    void onCompletedWithCode(DownloadStateListener inNotify, int inCode);
    
    void onFailed(DownloadStateListener inNotify);
    
    void onFailedWithCode(DownloadStateListener inNotify, int inCode);
    
    void onCancel(DownloadStateListener inNotify);
}
