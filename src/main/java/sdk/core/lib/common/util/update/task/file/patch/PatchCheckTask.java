package sdk.core.lib.common.util.update.task.file.patch;

import sdk.core.lib.common.util.update.task.PatchStep;

/**
 * Applies the patch to the local version's file.
 */
public class PatchCheckTask extends PatchStep {
    public PatchCheckTask() {
        // False for the single-file patch; PatchArchiveVerifyTask passes true for the archive.
        super(false);
    }
}
