/*
 * Wires statistics reporting into update tasks by registering, in a ListenerRegistry keyed by task
 * class, one listener for each local-version, single-file and archive update task. All the work
 * happens in the static bindAll, which reads a StatisticsHolder. The two version tasks get record
 * listeners built from the holder itself, and four bindings get the holder's context. Every other
 * binding uses a factory that takes no arguments.
 */
package app.update.statistics;

import app.update.ListenerRegistry;
import gecko.update.task.LocalChannelVersionTask;
import gecko.update.task.LocalVersionScanTask;
import sdk.core.lib.common.util.update.StatisticsHolder;
import sdk.core.lib.common.util.update.task.archive.full.ArchiveDownloadTask;
import sdk.core.lib.common.util.update.task.archive.full.ArchiveMergeTask;
import sdk.core.lib.common.util.update.task.archive.full.ArchiveVerifyTask;
import sdk.core.lib.common.util.update.task.archive.patch.PatchArchiveDownloadTask;
import sdk.core.lib.common.util.update.task.archive.patch.PatchArchiveExtractTask;
import sdk.core.lib.common.util.update.task.archive.patch.PatchArchiveInstallTask;
import sdk.core.lib.common.util.update.task.archive.patch.PatchArchiveMergeTask;
import sdk.core.lib.common.util.update.task.archive.patch.PatchArchiveVerifyTask;
import sdk.core.lib.common.util.update.task.file.full.FullDownloadTask;
import sdk.core.lib.common.util.update.task.file.full.FullMergeTask;
import sdk.core.lib.common.util.update.task.file.full.FullVerifyTask;
import sdk.core.lib.common.util.update.task.file.patch.ChannelCleanTask;
import sdk.core.lib.common.util.update.task.file.patch.PatchApplyTask;
import sdk.core.lib.common.util.update.task.file.patch.PatchCheckTask;
import sdk.core.lib.common.util.update.task.file.patch.PatchDownloadTask;
import sdk.core.lib.common.util.update.task.file.patch.PatchFileTask;

/**
 * Has no fields or instance methods; callers use only the static bindAll.
 */
public class ModuleBinder {

    // Registers a statistics listener for every single-file and archive update task.
    public static void bindAll(final ListenerRegistry moduleRegistry, final StatisticsHolder statisticsHolder){
        // Both local version tasks report through a record listener built from the holder.
        moduleRegistry.addListener(LocalVersionScanTask.class,StatisticsListeners.recordListener(statisticsHolder));
        // A second recordListener call is made instead of reusing the first result, so whether
        // both tasks share one listener object depends only on what the factory returns.
        moduleRegistry.addListener(LocalChannelVersionTask.class,StatisticsListeners.recordListener(statisticsHolder));
        // Listeners that take a context get it from the holder at bind time; the other factories
        // take no arguments.
        moduleRegistry.addListener(PatchApplyTask.class,StatisticsListeners.patchDownloadListener(statisticsHolder.getContext()));
        // From here each patch-file task class gets its own factory call; none of these factories
        // take the holder or its context.
        moduleRegistry.addListener(PatchDownloadTask.class,StatisticsListeners.patchApplyListener());
        moduleRegistry.addListener(PatchCheckTask.class,StatisticsListeners.patchVerifyListener());
        moduleRegistry.addListener(PatchFileTask.class,StatisticsListeners.patchMergeListener());
        // patchCheckListener is bound only to ChannelCleanTask.
        moduleRegistry.addListener(ChannelCleanTask.class,StatisticsListeners.patchCheckListener());
        // getContext is read again for each context-taking binding instead of once up front, so
        // each binding gets whatever the holder returns at that moment.
        moduleRegistry.addListener(FullDownloadTask.class,StatisticsListeners.fullDownloadListener(statisticsHolder.getContext()));
        moduleRegistry.addListener(FullVerifyTask.class,StatisticsListeners.fullApplyListener());
        moduleRegistry.addListener(FullMergeTask.class,StatisticsListeners.fullVerifyListener());
        // The archive tasks mirror the single-file listener choices. Only the unpack tasks
        // (patchUnzipListener, fullUnzipListener) differ.
        moduleRegistry.addListener(PatchArchiveExtractTask.class,StatisticsListeners.patchDownloadListener(statisticsHolder.getContext()));
        // Uses the same factory as PatchDownloadTask above, here for the archive download task.
        moduleRegistry.addListener(PatchArchiveDownloadTask.class,StatisticsListeners.patchApplyListener());
        moduleRegistry.addListener(PatchArchiveVerifyTask.class,StatisticsListeners.patchVerifyListener());
        moduleRegistry.addListener(PatchArchiveMergeTask.class,StatisticsListeners.patchMergeListener());
        // The install task gets patchUnzipListener, the one patch listener used only in the
        // archive flow.
        moduleRegistry.addListener(PatchArchiveInstallTask.class,StatisticsListeners.patchUnzipListener());
        moduleRegistry.addListener(ArchiveDownloadTask.class,StatisticsListeners.fullDownloadListener(statisticsHolder.getContext()));
        moduleRegistry.addListener(ArchiveVerifyTask.class,StatisticsListeners.fullApplyListener());
        // FullMergeTask took fullVerifyListener, but ArchiveMergeTask takes fullUnzipListener, so
        // fullVerifyListener is bound to no archive task.
        moduleRegistry.addListener(ArchiveMergeTask.class,StatisticsListeners.fullUnzipListener());
    }
}
