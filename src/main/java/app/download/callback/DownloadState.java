package app.download.callback;

/**
 * Paused and running are queried separately, so both may need checking before calling resume.
 */
public interface DownloadState {
    // Try to reserve the task
    boolean reserve(int status, String notificationId, boolean hasError, long delay);
    
    // Get current progress offset
    long getOffset();
    
    // Update progress with new offset
    void setOffset(long offset);
    
    // Check if download is paused
    boolean isPaused();
    
    // Pause download operation
    void pause();
    
    // Check if download is running
    boolean isRunning();
    
    // Resume download operation
    void resume();
}
