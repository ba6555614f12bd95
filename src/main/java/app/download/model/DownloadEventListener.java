package app.download.model;

import app.download.event.DownloadStateSnapshot;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Download state of one bound model: idle, started, active and paused with a percentage, failed,
 * finished, installed, and the state at bind time.
 */
public interface DownloadEventListener {
    
    void onIdle();
    
    void onDownloadStart(@NonNull AdDownloadModel inModel, @Nullable DownloadControl inSetting);
    
    void onDownloadFinished(DownloadStateSnapshot inNotify);
    
    void onDownloadActive(DownloadStateSnapshot inNotify, int inCode);
    
    void onDownloadFailed(DownloadStateSnapshot inNotify);
    
    void onDownloadPaused(DownloadStateSnapshot inNotify, int inCode);
    
    void onInstalled(DownloadStateSnapshot inNotify);
    
    void onBind(DownloadStateSnapshot inNotify);
}
