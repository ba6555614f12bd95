package app.update.statistics;

import app.update.ListenerRegistry;
import gecko.update.task.LocalChannelVersionTask;
import gecko.update.task.LocalVersionScanTask;
import sdk.core.lib.common.util.update.StatisticsHolder;
import sdk.core.lib.common.util.update.task.archive.full.ArchiveDownloadTask;
import sdk.core.lib.common.util.update.task.archive.full.ArchiveUnzipTask;
import sdk.core.lib.common.util.update.task.archive.full.ArchiveVerifyTask;
import sdk.core.lib.common.util.update.task.archive.patch.PatchArchiveVerifyTask;
import sdk.core.lib.common.util.update.task.archive.patch.PatchArchiveDownloadTask;
import sdk.core.lib.common.util.update.task.archive.patch.PatchArchiveUnzipTask;
import sdk.core.lib.common.util.update.task.archive.patch.PatchedArchiveVerifyTask;
import sdk.core.lib.common.util.update.task.archive.patch.PatchArchiveApplyTask;
import sdk.core.lib.common.util.update.task.file.full.FullDownloadTask;
import sdk.core.lib.common.util.update.task.file.full.FullInstallTask;
import sdk.core.lib.common.util.update.task.file.full.FullVerifyTask;
import sdk.core.lib.common.util.update.task.file.patch.PatchInstallTask;
import sdk.core.lib.common.util.update.task.file.patch.PatchDownloadTask;
import sdk.core.lib.common.util.update.task.file.patch.PatchApplyTask;
import sdk.core.lib.common.util.update.task.file.patch.PatchVerifyTask;
import sdk.core.lib.common.util.update.task.file.patch.PatchedFileVerifyTask;

/**
 * Holds no state; all wiring happens in the static bindAll.
 */
public class ModuleBinder {

    // Registers a statistics listener for every single-file and archive update task.
    public static void bindAll(final ListenerRegistry moduleRegistry, final StatisticsHolder statisticsHolder){
        // Both local version tasks report through a record listener built from the holder.
        moduleRegistry.addListener(LocalVersionScanTask.class,StatisticsListeners.recordListener(statisticsHolder));
        moduleRegistry.addListener(LocalChannelVersionTask.class,StatisticsListeners.recordListener(statisticsHolder));
        // Listeners that take a context get it from the holder at bind time; the other factories
        // take no arguments.
        moduleRegistry.addListener(PatchDownloadTask.class,StatisticsListeners.patchDownloadListener(statisticsHolder.getContext()));
        moduleRegistry.addListener(PatchVerifyTask.class,StatisticsListeners.patchApplyListener());
        moduleRegistry.addListener(PatchApplyTask.class,StatisticsListeners.patchVerifyListener());
        moduleRegistry.addListener(PatchedFileVerifyTask.class,StatisticsListeners.patchMergeListener());
        // patchCheckListener is bound only to PatchInstallTask.
        moduleRegistry.addListener(PatchInstallTask.class,StatisticsListeners.patchCheckListener());
        moduleRegistry.addListener(FullDownloadTask.class,StatisticsListeners.fullDownloadListener(statisticsHolder.getContext()));
        moduleRegistry.addListener(FullVerifyTask.class,StatisticsListeners.fullApplyListener());
        moduleRegistry.addListener(FullInstallTask.class,StatisticsListeners.fullVerifyListener());
        // The archive tasks mirror the single-file listener choices. Only the unpack tasks
        // (patchUnzipListener, fullUnzipListener) differ.
        moduleRegistry.addListener(PatchArchiveDownloadTask.class,StatisticsListeners.patchDownloadListener(statisticsHolder.getContext()));
        moduleRegistry.addListener(PatchArchiveVerifyTask.class,StatisticsListeners.patchApplyListener());
        moduleRegistry.addListener(PatchArchiveApplyTask.class,StatisticsListeners.patchVerifyListener());
        moduleRegistry.addListener(PatchedArchiveVerifyTask.class,StatisticsListeners.patchMergeListener());
        moduleRegistry.addListener(PatchArchiveUnzipTask.class,StatisticsListeners.patchUnzipListener());
        moduleRegistry.addListener(ArchiveDownloadTask.class,StatisticsListeners.fullDownloadListener(statisticsHolder.getContext()));
        moduleRegistry.addListener(ArchiveVerifyTask.class,StatisticsListeners.fullApplyListener());
        moduleRegistry.addListener(ArchiveUnzipTask.class,StatisticsListeners.fullUnzipListener());
    }
}
