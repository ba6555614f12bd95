package app.download.callback;

/**
 * Interface for components that can be enabled or disabled
 * 
 * This interface defines the contract for components that support
 * enable/disable functionality.
 */
public interface Toggle {
    /**
     * Sets the enabled state of the component
     * @param enabled true to enable the component, false to disable
     */
    void setEnabled(boolean enabled);
}
