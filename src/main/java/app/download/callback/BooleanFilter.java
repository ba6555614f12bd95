package app.download.callback;

/**
 * Interface for boolean value filtering operations
 * 
 * This interface defines the contract for filtering boolean values,
 * typically used to determine whether to accept or reject a given boolean value.
 */
public interface BooleanFilter {
    /**
     * Accepts or rejects a boolean value based on filtering criteria
     * @param value The boolean value to be filtered
     * @return true if the value is accepted, false otherwise
     */
    boolean accept(boolean value);
}
