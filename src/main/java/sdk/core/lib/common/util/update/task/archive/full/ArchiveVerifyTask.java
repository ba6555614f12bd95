/*
 * Passes false, so the archive is compared with the full package's MD5.
 */
package sdk.core.lib.common.util.update.task.archive.full;

import sdk.core.lib.common.util.update.task.VerifyStep;

/**
 * Checks the downloaded archive's MD5.
 */
public class ArchiveVerifyTask extends VerifyStep {
    public ArchiveVerifyTask() {
        super(false);
    }
}
