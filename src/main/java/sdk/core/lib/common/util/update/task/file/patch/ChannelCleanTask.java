package sdk.core.lib.common.util.update.task.file.patch;

import sdk.core.lib.common.util.update.task.InstallStep;

/**
 * Installs the patched file as the new version and cleans the old ones.
 */
public class ChannelCleanTask extends InstallStep {
    public ChannelCleanTask() {
        // False for a single-file install, as in FullMergeTask.
        super(false);
    }
}
