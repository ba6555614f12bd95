/*
 * Reports whether all bits of target are set in the component's global flags.
 */
package downloader.ipc.adapter;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;

@Deprecated
public class FlagChecker {

    public static boolean isEnabled(int target) {
        return (DownloadComponentManager.getFlags() & target) == target;
    }
}
