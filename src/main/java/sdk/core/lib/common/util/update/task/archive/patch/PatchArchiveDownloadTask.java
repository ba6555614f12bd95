package sdk.core.lib.common.util.update.task.archive.patch;

import sdk.core.lib.common.util.update.task.DownloadStep;

/**
 * Downloads a zip package's patch.
 */
public class PatchArchiveDownloadTask extends DownloadStep {
    public PatchArchiveDownloadTask() {
        super(true);
    }
}
