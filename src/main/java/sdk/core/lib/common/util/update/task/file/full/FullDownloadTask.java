package sdk.core.lib.common.util.update.task.file.full;

import sdk.core.lib.common.util.update.task.DownloadStep;

/**
 * Downloads a single-file package's full file.
 */
public class FullDownloadTask extends DownloadStep {
    public FullDownloadTask() {
        // False for the full file download; the patch downloads pass true.
        super(false);
    }
}
