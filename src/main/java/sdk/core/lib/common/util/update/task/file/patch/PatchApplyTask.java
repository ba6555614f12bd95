package sdk.core.lib.common.util.update.task.file.patch;

import sdk.core.lib.common.util.update.task.PatchStep;

/**
 * Applies the patch to the local version's file.
 */
public class PatchApplyTask extends PatchStep {
    public PatchApplyTask() {
        super(false);
    }
}
