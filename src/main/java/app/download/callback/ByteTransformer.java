package app.download.callback;

/**
 * Interface for byte array transformation operations
 * 
 * This interface defines the contract for transforming byte arrays,
 * providing a way to apply operations to binary data.
 */
public interface ByteTransformer {
    /**
     * Transforms a byte array according to specific logic
     * @param input The input byte array to be transformed
     * @param operation The operation code to apply to the byte array
     * @return the transformed byte array
     */
    byte[] transform(byte[] input, int operation);
}
