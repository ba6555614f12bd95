package sdk.core.lib.common.util.update.task.archive.patch;

import sdk.core.lib.common.util.update.task.VerifyStep;

/**
 * Checks the downloaded patch's MD5.
 */
public class PatchArchiveVerifyTask extends VerifyStep {
    public PatchArchiveVerifyTask() {
        super(true);
    }
}
