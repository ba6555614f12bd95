package sdk.core.lib.common.util.update.task.file.patch;

import sdk.core.lib.common.util.update.task.VerifyStep;

/**
 * Checks the downloaded patch's MD5.
 */
public class PatchDownloadTask extends VerifyStep {
    public PatchDownloadTask() {
        // True, as in PatchArchiveDownloadTask, the other check of a downloaded patch.
        super(true);
    }
}
