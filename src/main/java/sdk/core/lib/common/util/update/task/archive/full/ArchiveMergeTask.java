package sdk.core.lib.common.util.update.task.archive.full;

import sdk.core.lib.common.util.update.task.UnzipStep;

/**
 * Unpacks the archive.
 */
public class ArchiveMergeTask extends UnzipStep {
}
