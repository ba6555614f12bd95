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
    
    void onDownloadStart(@NonNull AdDownloadModel model, @Nullable DownloadControl control);
    
    void onDownloadFinished(DownloadStateListener state);
    
    void onDownloadActive(DownloadStateListener state, int progress);
    
    void onDownloadFailed(DownloadStateListener state);
    
    void onDownloadPaused(DownloadStateListener state, int progress);
    
    void onInstalled(DownloadStateListener state);
    
    void onBind(DownloadStateListener state);
}
