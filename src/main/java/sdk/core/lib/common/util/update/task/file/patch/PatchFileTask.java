package sdk.core.lib.common.util.update.task.file.patch;

import sdk.core.lib.common.util.update.task.VerifyStep;

/**
 * Checks the patched file against the full file's MD5.
 */
public class PatchFileTask extends VerifyStep {
    public PatchFileTask() {
        // False, as in FullVerifyTask, since the patched file is checked against the full file's
        // MD5.
        super(false);
    }
}
