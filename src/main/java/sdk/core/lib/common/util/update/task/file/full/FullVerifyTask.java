package sdk.core.lib.common.util.update.task.file.full;

import sdk.core.lib.common.util.update.task.VerifyStep;

/**
 * Checks the downloaded full file's MD5.
 */
public class FullVerifyTask extends VerifyStep {
    public FullVerifyTask() {
        // False, like every check against a full package's MD5.
        super(false);
    }
}
