package app.download.model;

import app.download.event.DownloadStateListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Download state of one bound model: idle, started, active and paused with a percentage, failed,
 * finished, installed, and the state at bind time.
 */
public interface DownloadEventListener {
    
    void onIdle();
    
    void onDownloadStart(@NonNull AdDownloadModel inModel, @Nullable DownloadControl inSetting);
    
    void onDownloadFinished(DownloadStateListener inNotify);
    
    void onDownloadActive(DownloadStateListener inNotify, int inCode);
    
    void onDownloadFailed(DownloadStateListener inNotify);
    
    void onDownloadPaused(DownloadStateListener inNotify, int inCode);
    
    void onInstalled(DownloadStateListener inNotify);
    
    void onBind(DownloadStateListener inNotify);
}
