package sdk.core.lib.common.util.update.task.archive.full;

import sdk.core.lib.common.util.update.task.DownloadStep;

/**
 * Downloads a zip package's full archive.
 */
public class ArchiveDownloadTask extends DownloadStep {
    public ArchiveDownloadTask() {
        // false selects the full archive, not a patch.
        super(false);
    }
}
