package sdk.core.lib.common.util.update.task.archive.patch;

import sdk.core.lib.common.util.update.task.UnzipStep;

/**
 * Unpacks the patched archive.
 */
public class PatchArchiveInstallTask extends UnzipStep {
}
