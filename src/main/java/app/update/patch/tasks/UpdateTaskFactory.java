/*
 * Assembles, for one update run, a chain of interceptor definitions, and wraps callbacks so that
 * chain events reach an UpdateListener. buildUpdateFlow lists five steps in the order
 * LocalVersionScanTask, CheckSourceTask, ChannelTask, ArchiveTask and UpdateSuccessTask, then
 * hands that list to InterceptorChains.create. The ArchiveTask step is a branch interceptor with
 * three named branches. The zip and single-file branches each nest an UpdatePackageTask branch
 * interceptor whose "patch" and "full" branches hold step lists built by helper methods; the
 * custom archive branch nests two empty branches. Each create*Callback method turns TaskListener
 * events into UpdateListener calls, reads the data it reports from the chain by task class, and
 * returns null when no listener is given. The class keeps no state: each call builds fresh
 * definitions and, when a listener is given, fresh callback objects.
 */
package app.update.patch.tasks;

import android.util.Pair;

import com.bykv.vk.openvk.preload.geckox.model.CheckRequestBodyModel;
import com.bykv.vk.openvk.preload.geckox.model.UpdatePackage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.core.lib.common.util.pipeline.BranchInterceptor;
import sdk.core.lib.common.util.pipeline.Interceptor;
import sdk.core.lib.common.util.pipeline.InterceptorChain;
import sdk.core.lib.common.util.pipeline.InterceptorChains;
import sdk.core.lib.common.util.pipeline.InterceptorDefinition;
import sdk.core.lib.common.util.pipeline.PassThroughInterceptor;
import sdk.core.lib.common.util.pipeline.listener.ListenerTaskListener;
import sdk.core.lib.common.util.pipeline.listener.TaskListener;
import sdk.core.lib.common.util.update.StatisticsHolder;
import app.update.ListenerRegistry;
import app.update.UpdateListener;
import sdk.core.lib.common.util.update.task.ArchiveTask;
import sdk.core.lib.common.util.update.task.ChannelTask;
import sdk.core.lib.common.util.update.task.CheckSourceTask;
import gecko.update.task.FullUpdateTask;
import gecko.update.task.LocalVersionScanTask;
import gecko.update.task.PatchUpdateTask;
import sdk.core.lib.common.util.update.task.UpdatePackageTask;
import gecko.update.task.UpdateSuccessTask;
import sdk.core.lib.common.util.update.task.archive.full.ArchiveDownloadTask;
import sdk.core.lib.common.util.update.task.archive.full.ArchiveFinishTask;
import sdk.core.lib.common.util.update.task.archive.full.ArchiveMergeTask;
import sdk.core.lib.common.util.update.task.archive.full.ArchiveVerifyTask;
import sdk.core.lib.common.util.update.task.archive.patch.PatchArchiveDownloadTask;
import sdk.core.lib.common.util.update.task.archive.patch.PatchArchiveExtractTask;
import sdk.core.lib.common.util.update.task.archive.patch.PatchArchiveFinishTask;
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
 * Builds the interceptor chain for one update run. Each task is described by an
 * InterceptorDefinition with its class, constructor args and listener.
 */
public class UpdateTaskFactory {
    /**
     * Steps are added to the list in the order they are handed to InterceptorChains.create, so a
     * new step goes between the blocks it should sit between. The same listener, rootDir,
     * statisticsHolder and listenerRegistry are passed into every nested builder, so all branches
     * share them. listener may be null: every callback factory then returns null, but the
     * listeners registered in listenerRegistry are still attached wherever they are passed.
     */
    public static InterceptorChain<Object> buildUpdateFlow(
            final UpdateListener listener,
            final File rootDir,
            final StatisticsHolder statisticsHolder,
            final ListenerRegistry listenerRegistry,
            final Map<String, Map<String, Object>> deploymentsByAccessKey,
            final Map<String, List<CheckRequestBodyModel.TargetChannel>> targetChannelsByAccessKey,
            final String accessKey
    ) {

        // Each block below takes a builder from newBuilder and adds exactly one definition, which
        // gives five top-level entries in all.
        final List<InterceptorDefinition> tasks = new ArrayList<>();

        // Task: LocalVersionScanTask
        {
            // The args are the root directory and the channel collection, read from
            // statisticsHolder when this method runs.
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(LocalVersionScanTask.class);
            // The scan receives only the channels from the holder, while the check step below
            // receives the whole holder.
            b.args(rootDir, statisticsHolder.getChannels());
            // The registered listeners for LocalVersionScanTask are attached with no callback
            // around them, so this step reports nothing to listener.
            b.listener(listenerRegistry.getListeners(LocalVersionScanTask.class));
            tasks.add(b.build());
        }

        // Task: CheckSourceTask
        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(CheckSourceTask.class);
            // listener is also passed in as an arg here, in addition to being wrapped in the check
            // callback below, next to both per-access-key maps and the access key.
            b.args(statisticsHolder, deploymentsByAccessKey, targetChannelsByAccessKey, listener, accessKey);
            // The check callback and the registered CheckSourceTask listeners are wrapped
            // together. When listener is null, the callback slot holds null.
            b.listener(new ListenerTaskListener(createCheckCallback(listener), listenerRegistry.getListeners(CheckSourceTask.class)));
            tasks.add(b.build());
        }

        // Task: Channel
        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(ChannelTask.class);
            // ChannelTask receives only the executor taken from statisticsHolder.
            b.args(statisticsHolder.getExecutor());
            // This step gets only the channel callback, with no registered listeners. When
            // listener is null, null is passed as its listener.
            b.listener(createChannelCallback(listener));
            tasks.add(b.build());
        }

        // Task: Archive
        {
            // The three branches are all registered on one builder and become a single ArchiveTask
            // step. The zip and single-file branches run their own update step and then a
            // PassThroughInterceptor.
            final BranchInterceptor.Builder creator = new BranchInterceptor.Builder();
            // Branch: Zip
            final BranchInterceptor.BranchChain branchZip = creator.branch("branch_zip");
            // createZipTask returns one UpdatePackageTask definition, which branches in turn into
            // the patch and full archive step lists.
            branchZip.addInterceptor(createZipTask(listener, rootDir, statisticsHolder, listenerRegistry));
            {
                final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
                b.interceptorClass(PassThroughInterceptor.class);
                // This definition has no args and no listener. Each branch builds its own
                // PassThroughInterceptor definition instead of sharing one.
                branchZip.addInterceptor(b.build());
            }
            // Branch: Single File
            final BranchInterceptor.BranchChain branchFile = creator.branch("branch_single_file");
            branchFile.addInterceptor(createSingleFileTask(listener, rootDir, statisticsHolder, listenerRegistry));
            {
                final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
                b.interceptorClass(PassThroughInterceptor.class);
                branchFile.addInterceptor(b.build());
            }
            // Branch: My Archive File. It installs nothing, so it hands nothing on to
            // UpdateSuccessTask: its result goes back to the channel step as it is.
            final BranchInterceptor.BranchChain branchMyArchiveFile = creator.branch("branch_myarchive_file");
            // This branch holds one definition and, unlike the other two, has no
            // PassThroughInterceptor after it.
            branchMyArchiveFile.addInterceptor(createMyArchiveTask(listener, rootDir, statisticsHolder, listenerRegistry));
            // ArchiveTask gets no args and no listener. Its three named branches are the
            // only steps it carries.
            tasks.add(creator.interceptor(ArchiveTask.class));
        }

        // Task: UpdateSuccessTask
        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(UpdateSuccessTask.class);
            // UpdateSuccessTask has no args. Its only listener is the progress callback, which is
            // null when listener is null, and no registered listeners are attached.
            b.listener(createProgressCallback(listener));
            tasks.add(b.build());
        }
        // The second argument to create is null. The chain that comes back is typed Object.
        return InterceptorChains.create(tasks, null);
    }

    /**
     * Steps for patching a single file, in this order: update, download, verify, apply, verify the
     * patched file, install. Only the download and apply steps take args.
     */
    private static List<InterceptorDefinition> createPatchTasks(
            final UpdateListener listener,
            final File rootDir,
            final StatisticsHolder holder,
            final ListenerRegistry listenerRegistry
    ) {
        // Returns six definitions, in list order: PatchUpdateTask, PatchApplyTask,
        // PatchDownloadTask, PatchCheckTask, PatchFileTask, ChannelCleanTask. Every step after the
        // first wraps one callback together with the listeners registered for its own class.
        final List<InterceptorDefinition> tasks = new ArrayList<>();
        // Patch Task: PatchUpdateTask
        {
            // PatchUpdateTask gets no args and no listener, so failures here reach no
            // callback set up in this class.
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(PatchUpdateTask.class);
            tasks.add(b.build());
        }

        // Patch Task: PatchApplyTask
        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(PatchApplyTask.class);
            // The download step carries the download callback. Its success and finish are what the
            // caller sees as download success and update success.
            b.args(holder, rootDir);
            // Each call site creates its own download callback, so the patch and full branches
            // never share a callback instance.
            b.listener(
                    new ListenerTaskListener(
                            createDownloadCallback(listener),
                            listenerRegistry.getListeners(PatchApplyTask.class)

                    )
            );
            tasks.add(b.build());
        }

        // Patch Task: PatchDownloadTask
        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(PatchDownloadTask.class);
            // PatchDownloadTask takes no args. Its error callback reports only onUpdateFailed, so
            // listener hears of this step only when it fails.
            b.listener(
                    new ListenerTaskListener(
                            createErrorCallback(listener),
                            listenerRegistry.getListeners(PatchDownloadTask.class)
                    )
            );
            tasks.add(b.build());
        }

        // Patch Task: PatchCheckTask
        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(PatchCheckTask.class);
            // Only the holder is passed here, not rootDir.
            b.args(holder);
            b.listener(
                    new ListenerTaskListener(
                            createErrorCallback(listener),
                            listenerRegistry.getListeners(PatchCheckTask.class)
                    )
            );
            tasks.add(b.build());
        }

        // Patch Task: PatchFileTask
        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(PatchFileTask.class);
            // No args. A failure reaches listener as onUpdateFailed through the error callback.
            b.listener(
                    new ListenerTaskListener(
                            createErrorCallback(listener),
                            listenerRegistry.getListeners(PatchFileTask.class)
                    )
            );
            tasks.add(b.build());
        }

        // Patch Task: ChannelCleanTask
        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            // The last step of the single-file patch flow reports update failure and update start
            // through the install callback.
            b.interceptorClass(ChannelCleanTask.class);
            // Because this is the install callback, success here is reported as onUpdateStart and
            // failure as onUpdateFailed.
            b.listener(
                    new ListenerTaskListener(
                            createInstallCallback(listener),
                            listenerRegistry.getListeners(ChannelCleanTask.class)
                    )
            );

            tasks.add(b.build());
        }

        // The list is a mutable ArrayList, which createSingleFileTask hands to the patch branch.
        return tasks;
    }

    /**
     * Steps for a full single-file update: update, download, verify, install. Only the download step
     * takes args.
     */
    private static List<InterceptorDefinition> createFullTasks(
            final UpdateListener listener,
            final File rootDir,
            final StatisticsHolder holder,
            final ListenerRegistry listenerRegistry
    ) {
        // Returns four definitions: FullUpdateTask, FullDownloadTask, FullVerifyTask,
        // FullMergeTask.
        final List<InterceptorDefinition> tasks = new ArrayList<>();
        // Full Task: FullUpdateTask
        {
            // FullUpdateTask has no args and no listener.
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(FullUpdateTask.class);
            tasks.add(b.build());
        }

        // Full Task: FullDownloadTask
        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(FullDownloadTask.class);
            // The download step carries the download callback, so its events drive the download
            // and update-success reports.
            b.args(holder, rootDir);
            // The error path of the download callback reports onDownloadFailed, not
            // onUpdateFailed, so a failure here is reported as a failed download.
            b.listener(
                    new ListenerTaskListener(
                            createDownloadCallback(listener),
                            listenerRegistry.getListeners(FullDownloadTask.class)
                    )
            );
            tasks.add(b.build());
        }

        // Full Task: FullVerifyTask
        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(FullVerifyTask.class);
            // FullVerifyTask reports only failure, through onUpdateFailed. Its success reaches
            // listener as no call.
            b.listener(
                    new ListenerTaskListener(
                            createErrorCallback(listener),
                            listenerRegistry.getListeners(FullVerifyTask.class)
                    )
            );
            tasks.add(b.build());
        }

        // Full Task: FullMergeTask
        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(FullMergeTask.class);
            // FullMergeTask carries the install callback, so its success is reported as
            // onUpdateStart.
            b.listener(
                    new ListenerTaskListener(
                            createInstallCallback(listener),
                            listenerRegistry.getListeners(FullMergeTask.class)
                    )
            );
            tasks.add(b.build());
        }

        return tasks;
    }

    /**
     * Builds an UpdatePackageTask definition with two named branches: "patch" holds the
     * createPatchTasks steps and "full" holds the createFullTasks steps. Nothing in this class
     * chooses which branch runs.
     */
    private static InterceptorDefinition createSingleFileTask(
            final UpdateListener listener,
            final File rootDir,
            final StatisticsHolder holder,
            final ListenerRegistry listenerRegistry
    ) {
        final BranchInterceptor.Builder creator = new BranchInterceptor.Builder();
        // Branch: Patch
        final BranchInterceptor.BranchChain patchChain = creator.branch("patch");
        patchChain.addInterceptors(
                createPatchTasks(listener, rootDir, holder, listenerRegistry)
        );
        // Branch: Full
        final BranchInterceptor.BranchChain fullChain = creator.branch("full");
        fullChain.addInterceptors(
                createFullTasks(listener, rootDir, holder, listenerRegistry)
        );
        // All three branch builders in this class produce an UpdatePackageTask definition. The
        // callbacks look packages up under that same class.
        return creator.interceptor(UpdatePackageTask.class);
    }

    /**
     * Has the same shape as createSingleFileTask, but its branches hold the archive step lists
     * from createPatchArchiveTasks and createFullArchiveTasks.
     */
    private static InterceptorDefinition createZipTask(
            final UpdateListener listener,
            final File rootDir,
            final StatisticsHolder holder,
            final ListenerRegistry listenerRegistry
    ) {
        final BranchInterceptor.Builder creator = new BranchInterceptor.Builder();
        // Branch: Patch
        final BranchInterceptor.BranchChain patchChain = creator.branch("patch");
        patchChain.addInterceptors(
                createPatchArchiveTasks(listener, rootDir, holder, listenerRegistry)
        );
        // Branch: Full
        final BranchInterceptor.BranchChain fullChain = creator.branch("full");
        fullChain.addInterceptors(
                createFullArchiveTasks(listener, rootDir, holder, listenerRegistry)
        );
        return creator.interceptor(UpdatePackageTask.class);
    }

    /**
     * Steps for a full archive update: update, download, verify, unzip, finish. The download step
     * takes the holder and root dir.
     */
    private static List<InterceptorDefinition> createFullArchiveTasks(
            final UpdateListener listener,
            final File rootDir,
            final StatisticsHolder holder,
            final ListenerRegistry listenerRegistry
    ) {
        // Returns five definitions: FullUpdateTask, ArchiveDownloadTask, ArchiveVerifyTask,
        // ArchiveMergeTask, ArchiveFinishTask. The first reuses FullUpdateTask from the
        // single-file full flow.
        final List<InterceptorDefinition> tasks = new ArrayList<>();
        // Task: FullUpdateTask
        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(FullUpdateTask.class);
            // No args and no listener, as in createFullTasks.
            tasks.add(b.build());
        }

        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(ArchiveDownloadTask.class);
            // holder and rootDir are the only args in this flow. Like FullDownloadTask, this step
            // carries the download callback.
            b.args(holder, rootDir);
            b.listener(
                    new ListenerTaskListener(
                            createDownloadCallback(listener),
                            listenerRegistry.getListeners(ArchiveDownloadTask.class)
                    )
            );
            tasks.add(b.build());
        }

        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(ArchiveVerifyTask.class);
            // Error callback only: a failure reaches onUpdateFailed, and success is not reported.
            b.listener(
                    new ListenerTaskListener(
                            createErrorCallback(listener),
                            listenerRegistry.getListeners(ArchiveVerifyTask.class)
                    )
            );
            tasks.add(b.build());
        }

        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(ArchiveMergeTask.class);
            // ArchiveMergeTask also reports only failures to listener.
            b.listener(
                    new ListenerTaskListener(
                            createErrorCallback(listener),
                            listenerRegistry.getListeners(ArchiveMergeTask.class)
                    )
            );
            tasks.add(b.build());
        }

        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(ArchiveFinishTask.class);
            // Unlike the earlier steps, the finish step is given only the install callback and
            // no registered listeners.
            b.listener(
                    new ListenerTaskListener(
                            createInstallCallback(listener)
                    )
            );
            // In the full archive flow, the success of this step is what listener sees as
            // onUpdateStart.
            tasks.add(b.build());
        }
        return tasks;
    }

    /**
     * Steps for a patch archive update: update, download, verify, apply, verify the patched archive,
     * unzip, finish. Download and apply take args.
     */
    private static List<InterceptorDefinition> createPatchArchiveTasks(
            final UpdateListener listener,
            final File rootDir,
            final StatisticsHolder holder,
            final ListenerRegistry listenerRegistry
    ) {
        // Returns seven definitions: PatchUpdateTask, PatchArchiveExtractTask,
        // PatchArchiveDownloadTask, PatchArchiveVerifyTask, PatchArchiveMergeTask,
        // PatchArchiveInstallTask, PatchArchiveFinishTask.
        final List<InterceptorDefinition> tasks = new ArrayList<>();
        // Task: PatchUpdateTask
        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(PatchUpdateTask.class);
            tasks.add(b.build());
        }

        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(PatchArchiveExtractTask.class);
            // The download step carries the download callback, so download and update-success
            // reports come from its events.
            b.args(holder, rootDir);
            // A failure of PatchArchiveExtractTask goes to onDownloadFailed, not onUpdateFailed,
            // because this step carries the download callback.
            b.listener(
                    new ListenerTaskListener(
                            createDownloadCallback(listener),
                            listenerRegistry.getListeners(PatchArchiveExtractTask.class)
                    )
            );
            tasks.add(b.build());
        }

        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(PatchArchiveDownloadTask.class);
            // No args. Only failures are reported.
            b.listener(
                    new ListenerTaskListener(
                            createErrorCallback(listener),
                            listenerRegistry.getListeners(PatchArchiveDownloadTask.class)
                    )
            );
            tasks.add(b.build());
        }

        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(PatchArchiveVerifyTask.class);
            // Takes only holder, like PatchCheckTask, which sits in the same fourth position in
            // the single-file patch flow.
            b.args(holder);
            b.listener(
                    new ListenerTaskListener(
                            createErrorCallback(listener),
                            listenerRegistry.getListeners(PatchArchiveVerifyTask.class)
                    )
            );
            tasks.add(b.build());
        }

        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(PatchArchiveMergeTask.class);
            b.listener(
                    new ListenerTaskListener(
                            createErrorCallback(listener),
                            listenerRegistry.getListeners(PatchArchiveMergeTask.class)
                    )
            );
            tasks.add(b.build());
        }

        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(PatchArchiveInstallTask.class);
            // PatchArchiveInstallTask uses the error callback, not the install callback; the
            // install callback sits on the finish step below.
            b.listener(
                    new ListenerTaskListener(
                            createErrorCallback(listener),
                            listenerRegistry.getListeners(PatchArchiveInstallTask.class)
                    )
            );
            tasks.add(b.build());
        }

        {
            final InterceptorDefinition.Builder b = InterceptorDefinition.Builder.newBuilder();
            b.interceptorClass(PatchArchiveFinishTask.class);
            // As in the full archive flow, the finish step gets only the install callback and
            // no registered listeners.
            b.listener(
                    new ListenerTaskListener(
                            createInstallCallback(listener)
                    )
            );
            tasks.add(b.build());
        }
        return tasks;
    }

    // The custom archive branch has no patch steps.
    private static List<InterceptorDefinition> createNoPatchTasks(
            final UpdateListener listener,
            final File rootDir,
            final StatisticsHolder holder
    ) {
        // Collections.emptyList() returns an immutable shared list, so nothing can be added to the
        // result, and addInterceptors receives zero definitions.
        return Collections.emptyList();
    }

    // The custom archive branch has no full-update steps.
    private static List<InterceptorDefinition> createNoFullTasks(
            final UpdateListener listener,
            final File rootDir,
            final StatisticsHolder holder
    ) {
        // Same as createNoPatchTasks: an immutable empty list, here for the full branch.
        return Collections.emptyList();
    }

    /**
     * Keeps the UpdatePackageTask branch shape of the other two archive kinds, but both its
     * "patch" and "full" branches are empty, so it adds no steps of its own.
     */
    private static InterceptorDefinition createMyArchiveTask(
            final UpdateListener listener,
            final File rootDir,
            final StatisticsHolder holder,
            final ListenerRegistry listenerRegistry
    ) {
        final BranchInterceptor.Builder creator = new BranchInterceptor.Builder();
        // Branch: Patch
        final BranchInterceptor.BranchChain patchChain = creator.branch("patch");
        patchChain.addInterceptors(
                createNoPatchTasks(listener, rootDir, holder)
        );
        // Branch: Full
        final BranchInterceptor.BranchChain fullChain = creator.branch("full");
        fullChain.addInterceptors(
                createNoFullTasks(listener, rootDir, holder)
        );
        return creator.interceptor(UpdatePackageTask.class);
    }

    /**
     * Returns null for a null listener, so the Channel step is then built with a null listener.
     * Otherwise only onError is overridden, and the other TaskListener events keep their base
     * behaviour.
     */
    private static TaskListener createChannelCallback(final UpdateListener listener) {
        if (null == listener) {
            return null;
        }
        return new TaskListener() {
            @Override
            public <T> void onError(
                    final InterceptorChain<T> chain,
                    final Interceptor interceptor,
                    final Throwable ex
            ) {
                // In every override in this class, the base handler runs first and the
                // UpdateListener is called after it.
                super.onError(chain, interceptor, ex);
                // The value from getInterceptor, keyed by ChannelTask.class, is read as the
                // UpdatePackage whose channel failed.
                final UpdatePackage updatePackage = chain.getInterceptor(ChannelTask.class);
                // Only the channel and the exception reach listener, not the whole package.
                listener.onChannelFailed(updatePackage.getChannel(), ex);
            }
        };
    }

    /**
     * Attached only to UpdateSuccessTask. It reports progress when that step starts, not during a
     * download.
     */
    private static TaskListener createProgressCallback(final UpdateListener listener) {
        if (null == listener) {
            return null;
        }
        return new TaskListener() {
            @Override
            public <T> void onStart(
                    final InterceptorChain<T> chain,
                    final Interceptor interceptor
            ) {
                super.onStart(chain, interceptor);
                // The value from getNext, keyed by UpdateSuccessTask.class, is read as a Pair of a
                // String and a Long.
                final Pair<String, Long> pair = chain.getNext(UpdateSuccessTask.class);
                // pair.first goes out as the first argument and pair.second as the second.
                listener.onDownloadProgress(pair.first, pair.second);
            }
        };
    }

    /**
     * Used on the first arg-taking step of each non-empty branch: PatchApplyTask,
     * FullDownloadTask, ArchiveDownloadTask and PatchArchiveExtractTask. It is the only callback
     * in this class that overrides onFinish.
     */
    private static TaskListener createDownloadCallback(final UpdateListener listener) {
        if (null == listener) {
            return null;
        }
        return new TaskListener() {
            @Override
            public <T> void onError(
                    final InterceptorChain<T> chain,
                    final Interceptor interceptor,
                    final Throwable ex
            ) {
                super.onError(chain, interceptor, ex);
                // On error the package comes from getNext, while onSuccess below reads it with
                // getInterceptor. Both lookups are keyed by UpdatePackageTask.class.
                final UpdatePackage updatePackage = chain.getNext(UpdatePackageTask.class);
                listener.onDownloadFailed(updatePackage, ex);
            }

            @Override
            public <T> void onSuccess(
                    final InterceptorChain<T> chain,
                    final Interceptor interceptor
            ) {
                super.onSuccess(chain, interceptor);
                final UpdatePackage updatePackage = chain.getInterceptor(UpdatePackageTask.class);
                // onDownloadSuccess fires when the step succeeds. onUpdateSuccess is raised
                // separately, from onFinish.
                listener.onDownloadSuccess(updatePackage);
            }

            @Override
            public <T> void onFinish(
                    final InterceptorChain<T> chain,
                    final Interceptor interceptor
            ) {
                super.onFinish(chain, interceptor);
                final UpdatePackage updatePackage = chain.getNext(UpdatePackageTask.class);
                // onUpdateSuccess comes from the finish event of this download-side step, not from
                // the install or finish step of the branch.
                listener.onUpdateSuccess(updatePackage);
            }
        };
    }

    /**
     * Used on ChannelCleanTask, FullMergeTask, ArchiveFinishTask and PatchArchiveFinishTask, which
     * are the last step of each non-empty branch.
     */
    private static TaskListener createInstallCallback(final UpdateListener listener) {
        if (null == listener) {
            return null;
        }
        return new TaskListener() {
            @Override
            public <T> void onError(
                    final InterceptorChain<T> chain,
                    final Interceptor interceptor,
                    final Throwable ex
            ) {
                super.onError(chain, interceptor, ex);
                final UpdatePackage updatePackage = chain.getNext(UpdatePackageTask.class);
                // A failure of the last step is reported with the same onUpdateFailed call and the
                // same getNext lookup that the error callback uses.
                listener.onUpdateFailed(updatePackage, ex);
            }

            @Override
            public <T> void onSuccess(
                    final InterceptorChain<T> chain,
                    final Interceptor interceptor
            ) {
                super.onSuccess(chain, interceptor);
                final UpdatePackage updatePackage = chain.getInterceptor(UpdatePackageTask.class);
                // Success of the last step is reported as onUpdateStart, using the package from
                // getInterceptor.
                listener.onUpdateStart(updatePackage);
            }
        };
    }

    /**
     * A failure-only callback for the middle steps. Its onError matches the install callback's,
     * but it reports no success.
     */
    private static TaskListener createErrorCallback(final UpdateListener listener) {
        if (null == listener) {
            return null;
        }
        return new TaskListener() {
            @Override
            public <T> void onError(
                    final InterceptorChain<T> chain,
                    final Interceptor interceptor,
                    final Throwable ex
            ) {
                super.onError(chain, interceptor, ex);
                final UpdatePackage updatePackage = chain.getNext(UpdatePackageTask.class);
                listener.onUpdateFailed(updatePackage, ex);
            }
        };
    }

    /**
     * Attached to CheckSourceTask together with the listeners registered for that class.
     */
    private static TaskListener createCheckCallback(final UpdateListener listener) {
        if (null == listener) {
            return null;
        }
        return new TaskListener() {
            @Override
            public <T> void onError(
                    final InterceptorChain<T> chain,
                    final Interceptor interceptor,
                    final Throwable ex
            ) {
                super.onError(chain, interceptor, ex);
                // The value from getNext, keyed by CheckSourceTask.class, is read as the local
                // packages: a map from a String key to a list of String and Long pairs.
                final Map<String, List<Pair<String, Long>>> localPackages = chain.getNext(CheckSourceTask.class);
                listener.onCheckFailed(localPackages, ex);
            }

            @Override
            public <T> void onSuccess(
                    final InterceptorChain<T> chain,
                    final Interceptor interceptor
            ) {
                super.onSuccess(chain, interceptor);
                // getInterceptor gives the list of packages to group, and getNext gives the same
                // local-packages map that onError reports.
                final List<UpdatePackage> packages = chain.getInterceptor(CheckSourceTask.class);
                final Map<String, List<Pair<String, Long>>> localPackages = chain.getNext(CheckSourceTask.class);
                // Group the update packages by their access key
                final Map<String, List<UpdatePackage>> updatePackages = new HashMap<>();
                // Example: packages with access keys a, b, a become {a: [first, third], b:
                // [second]}, and each group keeps the input order. An empty list yields an empty
                // map, and since HashMap accepts a null key, packages with a null access key form
                // a group of their own.
                for (final UpdatePackage updatePackage : packages) {
                    final String accessKey = updatePackage.getAccessKey();
                    // A missing key returns null, and a new group list is started.
                    List<UpdatePackage> groupedPackages = updatePackages.get(accessKey);
                    if (null == groupedPackages) {
                        groupedPackages = new ArrayList<>();
                    }
                    groupedPackages.add(updatePackage);
                    // put runs on every pass, even when the list is already in the map. It stores
                    // the same list object again, so no entries are lost.
                    updatePackages.put(accessKey, groupedPackages);
                }
                // localPackages is passed on unchanged; only the update packages are regrouped by
                // access key.
                listener.onCheckSuccess(localPackages, updatePackages);
            }
        };
    }
}
