package sdk.core.lib.common.util.update.task.file.full;

import sdk.core.lib.common.util.update.task.InstallStep;

/**
 * Installs the full file as the new version and cleans the old ones.
 */
public class FullMergeTask extends InstallStep {
    public FullMergeTask() {
        // False for a single-file install; both archive installs pass true.
        super(false);
    }
}
