package downloader.ipc.adapter;

import com.ss.android.socialbase.downloader.downloader.OooOO0_2;

@Deprecated
public class FlagChecker {

    /**
     * True only when every bit of target is set, so a target of 0 is always true.
     */
    public static boolean hasFlag(int target) {
        return (OooOO0_2.OooO0Oo() & target) == target;
    }
}
