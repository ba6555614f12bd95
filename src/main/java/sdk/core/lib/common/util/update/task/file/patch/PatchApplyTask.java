/*
 * Passes true, so the download lands in channel/version--patch for PatchStep.
 */
package sdk.core.lib.common.util.update.task.file.patch;

import sdk.core.lib.common.util.update.task.DownloadStep;

/**
 * Downloads a single-file package's patch.
 */
public class PatchApplyTask extends DownloadStep {
    public PatchApplyTask() {
        super(true);
    }
}
