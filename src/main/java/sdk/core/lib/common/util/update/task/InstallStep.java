package sdk.core.lib.common.util.update.task;

import android.util.Pair;

import com.bykv.vk.openvk.preload.geckox.model.UpdatePackage;

import java.io.File;

import sdk.core.lib.common.util.pipeline.Interceptor;
import sdk.core.lib.common.util.pipeline.InterceptorChain;

/**
 * Makes the new version the installed one: moves it to rootDir/channel/version, deletes the
 * channel's other versions and work files, and hands on (channel, version).
 */
public abstract class InstallStep extends Interceptor<File, Pair<String, Long>> {

    private final boolean archive;

    protected InstallStep(boolean archive) {
        this.archive = archive;
    }

    /**
     * @param input the unpacked pending directory of an archive, or the verified file of a
     *              single-file package
     */
    @Override
    public Object intercept(InterceptorChain<Pair<String, Long>> chain, File input) throws Throwable {
        // The package being updated comes from the UpdatePackageTask step.
        UpdatePackage pack = chain.getNext(UpdatePackageTask.class);
        File channelDir = input.getParentFile();
        String version = String.valueOf(pack.getVersion());
        File pending = input;
        // An archive keeps its full file as version.zip, the base of later patches, and its input
        // is already the unpacked pending directory.
        if (archive) {
            UpdateFiles.rename(UpdateFiles.workFile(channelDir, pack, UpdateFiles.FULL), new File(channelDir, version + ".zip"));
        } else {
            // A single file is put into a fresh pending directory under its URL file name, so both
            // kinds install as a directory.
            pending = UpdateFiles.workFile(channelDir, pack, UpdateFiles.PENDING);
            UpdateFiles.delete(pending);
            pending.mkdirs();
            UpdateFiles.rename(input, new File(pending, UpdateFiles.fileName(pack)));
        }
        File versionDir = new File(channelDir, version);
        // Removes a leftover copy of the same version so the rename can succeed.
        UpdateFiles.delete(versionDir);
        UpdateFiles.rename(pending, versionDir);
        // Runs after the rename so the new version is in place before the others go; for version
        // 12, only 12/ and 12.zip stay.
        for (File file : channelDir.listFiles()) {
            String name = file.getName();
            if (!name.equals(version) && !name.equals(version + ".zip")) {
                UpdateFiles.delete(file);
            }
        }
        return chain.proceed(new Pair<>(pack.getChannel(), pack.getVersion()));
    }
}
