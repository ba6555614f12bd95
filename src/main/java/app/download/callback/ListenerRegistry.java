package app.download.callback;

import androidx.annotation.NonNull;

/**
 * Registry for managing download progress listeners
 * 
 * This interface defines the contract for registering and unregistering
 * progress listeners.
 */
public interface ListenerRegistry {
    /**
     * Adds a progress listener
     * @param listener The progress listener to add
     */
    void addListener(@NonNull app.download.event.ProgressListener listener);
    
    /**
     * Removes a progress listener
     * @param listener The progress listener to remove
     */
    void removeListener(@NonNull app.download.event.ProgressListener listener);
}
