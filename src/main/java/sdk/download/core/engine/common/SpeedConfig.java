package sdk.download.core.engine.common;

/**
 * Limits of a download whose speed is limited.
 */
public class SpeedConfig {

    /**
     * 256 * 1024 = 262144 bytes per second, which is about 26214 bytes per 100 ms slice.
     */
    public static class Window {
        // bytes such a download may read per second
        public static final long WINDOW_BYTES = 256 * 1024;

        // the reads are checked against the limit once per slice of this length
        public static final long INTERVAL_MS = 100;
    }
}
