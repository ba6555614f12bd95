/*
 * Passes true, so the file's hash is compared with the patch's MD5.
 */
package sdk.core.lib.common.util.update.task.archive.patch;

import sdk.core.lib.common.util.update.task.VerifyStep;

/**
 * Checks the downloaded patch's MD5.
 */
public class PatchArchiveDownloadTask extends VerifyStep {
    public PatchArchiveDownloadTask() {
        super(true);
    }
}
