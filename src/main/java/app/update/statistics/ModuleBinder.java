package app.update.statistics;

import app.gecko.preload.core.runtime.update.ModuleRegistry;
import app.gecko.preload.core.runtime.update.StatisticsHolder;
import gecko.update.task.LocalChannelVersionTask;
import gecko.update.task.LocalVersionScanTask;
import app.gecko.preload.core.runtime.update.task.local.channel.ChannelFileTask;
import app.gecko.preload.core.runtime.update.task.local.channel.ChannelPatchTask;
import app.gecko.preload.core.runtime.update.task.local.channel.ChannelSyncTask;
import app.gecko.preload.core.runtime.update.task.local.file.FileCheckTask;
import app.gecko.preload.core.runtime.update.task.local.file.FileCleanupTask;
import app.gecko.preload.core.runtime.update.task.local.file.FileDownloadTask;
import app.gecko.preload.core.runtime.update.task.local.file.FileIndexTask;
import app.gecko.preload.core.runtime.update.task.local.file.FileRecordTask;
import app.gecko.preload.core.runtime.update.task.remote.channel.RemoteChannelFileTask;
import app.gecko.preload.core.runtime.update.task.remote.channel.RemoteChannelPatchTask;
import app.gecko.preload.core.runtime.update.task.remote.channel.RemoteChannelSyncTask;
import app.gecko.preload.core.runtime.update.task.remote.file.RemoteFileCheckTask;
import app.gecko.preload.core.runtime.update.task.remote.file.RemoteFileCleanupTask;
import app.gecko.preload.core.runtime.update.task.remote.file.RemoteFileDownloadTask;
import app.gecko.preload.core.runtime.update.task.remote.file.RemoteFileRecordTask;
import app.gecko.preload.core.runtime.update.task.remote.file.RemoteFileScanTask;

/**
 * Holds no state; all wiring happens in the static bindAll.
 */
public class ModuleBinder {

    // Registers a statistics listener for every local and remote update task.
    public static void bindAll(final ModuleRegistry moduleRegistry, final StatisticsHolder statisticsHolder){
        // Both local version tasks report through a status listener built from the holder.
        moduleRegistry.register(LocalVersionScanTask.class,StatisticsListeners.statusListener(statisticsHolder));
        moduleRegistry.register(LocalChannelVersionTask.class,StatisticsListeners.statusListener(statisticsHolder));
        // Listeners that take config() get it from the holder at bind time; the other factories
        // take no arguments.
        moduleRegistry.register(FileCheckTask.class,StatisticsListeners.configListener(statisticsHolder.config()));
        moduleRegistry.register(FileDownloadTask.class,StatisticsListeners.registryListener());
        moduleRegistry.register(FileRecordTask.class,StatisticsListeners.urlListener());
        moduleRegistry.register(FileCleanupTask.class,StatisticsListeners.channelListener());
        // versionListener is bound only to FileIndexTask.
        moduleRegistry.register(FileIndexTask.class,StatisticsListeners.versionListener());
        moduleRegistry.register(ChannelFileTask.class,StatisticsListeners.paramListener(statisticsHolder.config()));
        moduleRegistry.register(ChannelSyncTask.class,StatisticsListeners.patchListener());
        moduleRegistry.register(ChannelPatchTask.class,StatisticsListeners.cleanupListener());
        // Remote check, download, record, cleanup, channel-file and sync tasks mirror the local
        // listener choices. Only the scan task (scanListener) and the remote patch task
        // (holderListener) differ.
        moduleRegistry.register(RemoteFileCheckTask.class,StatisticsListeners.configListener(statisticsHolder.config()));
        moduleRegistry.register(RemoteFileDownloadTask.class,StatisticsListeners.registryListener());
        moduleRegistry.register(RemoteFileRecordTask.class,StatisticsListeners.urlListener());
        moduleRegistry.register(RemoteFileCleanupTask.class,StatisticsListeners.channelListener());
        moduleRegistry.register(RemoteFileScanTask.class,StatisticsListeners.scanListener());
        moduleRegistry.register(RemoteChannelFileTask.class,StatisticsListeners.paramListener(statisticsHolder.config()));
        moduleRegistry.register(RemoteChannelSyncTask.class,StatisticsListeners.patchListener());
        moduleRegistry.register(RemoteChannelPatchTask.class,StatisticsListeners.holderListener());
    }
}
