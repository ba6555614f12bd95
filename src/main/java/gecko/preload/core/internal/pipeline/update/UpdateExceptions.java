package gecko.preload.core.internal.pipeline.update;

/**
 * Errors of an update download on which the next mirror is tried.
 */
public final class UpdateExceptions {

    /**
     * Only a holder of the nested exception types; never instantiated.
     */
    private UpdateExceptions() {
    }

    /** The connection or the transfer failed. */
    public static class NetworkException extends Exception {
        /**
         * Keeps the I/O cause, so the failure still shows where the transfer broke.
         */
        public NetworkException(Throwable cause) {
            super(cause);
        }
    }

    /** The server answered with an error status. */
    public static class ServerException extends Exception {
        public ServerException(String message) {
            super(message);
        }
    }
}
