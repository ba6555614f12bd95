package sdk.core.lib.common.util.update.task.archive.patch;

import sdk.core.lib.common.util.update.task.InstallStep;

/**
 * Installs the unpacked archive as the new version and cleans the old ones.
 */
public class PatchArchiveFinishTask extends InstallStep {
    /**
     * True, like ArchiveFinishTask: both install an archive, where the single-file installs pass
     * false.
     */
    public PatchArchiveFinishTask() {
        super(true);
    }
}
