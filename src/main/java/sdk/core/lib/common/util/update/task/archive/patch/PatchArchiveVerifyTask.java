package sdk.core.lib.common.util.update.task.archive.patch;

import sdk.core.lib.common.util.update.task.PatchStep;

/**
 * Applies the patch to the local version's archive.
 */
public class PatchArchiveVerifyTask extends PatchStep {
    /**
     * PatchStep gets true for the archive patch and false for the single-file patch.
     */
    public PatchArchiveVerifyTask() {
        super(true);
    }
}
