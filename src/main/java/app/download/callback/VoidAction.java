package app.download.callback;

/**
 * Interface for actions that don't take parameters and don't return values
 * 
 * This interface represents a simple action that can be executed without any
 * input parameters and without producing any output. It is typically used for
 * callbacks or other scenarios where a simple execution trigger is needed.
 */
public interface VoidAction {
    /**
     * Executes the action
     */
    void run();
}
