package sdk.core.lib.common.util.update.task.archive.patch;

import sdk.core.lib.common.util.update.task.VerifyStep;

/**
 * Checks the patched archive against the full archive's MD5.
 */
public class PatchArchiveMergeTask extends VerifyStep {
    /**
     * False, like the other checks against a full package's MD5; only patch checks pass true.
     */
    public PatchArchiveMergeTask() {
        super(false);
    }
}
