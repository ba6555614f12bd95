package sdk.core.lib.common.util.update.task.archive.full;

import sdk.core.lib.common.util.update.task.InstallStep;

/**
 * Installs the unpacked archive as the new version and cleans the old ones.
 */
public class ArchiveFinishTask extends InstallStep {
    /**
     * The two archive install steps pass true here, the two single-file install steps pass false.
     */
    public ArchiveFinishTask() {
        super(true);
    }
}
