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
    
    void onDownloadStart(@NonNull AdDownloadModel model, @Nullable DownloadControl control);
    
    void onDownloadFinished(DownloadStateSnapshot state);
    
    void onDownloadActive(DownloadStateSnapshot state, int progress);
    
    void onDownloadFailed(DownloadStateSnapshot state);
    
    void onDownloadPaused(DownloadStateSnapshot state, int progress);
    
    void onInstalled(DownloadStateSnapshot state);
    
    void onBind(DownloadStateSnapshot state);
}
