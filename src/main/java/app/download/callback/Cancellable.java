package app.download.callback;

/**
 * Interface for components that can be canceled
 * 
 * This interface defines the contract for operations that can be canceled
 * during execution. Implementations should provide the ability to check
 * if an operation has been canceled.
 */
public interface Cancellable {
    /**
     * Checks if the operation has been canceled
     * @return true if the operation has been canceled, false otherwise
     */
    boolean isCancelled();
}
