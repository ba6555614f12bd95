package lib.download.sdk.core.base.constants;

/**
 * Groups of the engine's status codes: 1..10 run a download, -1 failed, 5/7/9/10 end one attempt
 * before another.
 */
public class StatusUtils {

    public static boolean isDownloading(int status) {
        // Inclusive at both ends, so the retry states 5, 7, 9 and 10 also count as downloading.
        return status >= 1 && status <= 10;
    }

    public static boolean isFailedStatus(int status) {
        // -1 is the only failed code.
        return status == -1;
    }

    public static boolean isRetryableStatus(int status) {
        return status == 5 || status == 7 || status == 9 || status == 10;
    }

    public static boolean isDelayRetryStatus(int status) {
        return status == 7;
    }
}
