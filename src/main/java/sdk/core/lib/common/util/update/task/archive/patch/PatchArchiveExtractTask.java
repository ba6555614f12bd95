/*
 * Passes true, so the download is saved as channel/version--patch.
 */
package sdk.core.lib.common.util.update.task.archive.patch;

import sdk.core.lib.common.util.update.task.DownloadStep;

/**
 * Downloads a zip package's patch.
 */
public class PatchArchiveExtractTask extends DownloadStep {
    public PatchArchiveExtractTask() {
        super(true);
    }
}
