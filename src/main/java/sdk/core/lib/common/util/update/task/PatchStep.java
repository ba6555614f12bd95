/*
 * Rebuilds the new version's full file from the installed base and the downloaded patch. It writes
 * the result to the same --full work file a full download uses, so the later MD5 check and install
 * treat both paths alike.
 */
package sdk.core.lib.common.util.update.task;

import com.bykv.vk.openvk.preload.geckox.model.UpdatePackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import io.sigpipe.jbsdiff.Patch;
import sdk.core.lib.common.util.pipeline.Interceptor;
import sdk.core.lib.common.util.pipeline.InterceptorChain;

/**
 * Applies a bsdiff patch to the local version's file (or archive) and gives the new full file.
 */
public abstract class PatchStep extends Interceptor<File, File> {

    private final boolean archive;

    protected PatchStep(boolean archive) {
        this.archive = archive;
    }

    @Override
    public Object intercept(InterceptorChain<File> chain, File patch) throws Throwable {
        UpdatePackage pack = chain.getNext(UpdatePackageTask.class);
        File channelDir = patch.getParentFile();
        String local = String.valueOf(pack.getLocalVersion());
        File old = archive ? new File(channelDir, local + ".zip")
                : new File(new File(channelDir, local), UpdateFiles.fileName(pack));
        File full = UpdateFiles.workFile(channelDir, pack, UpdateFiles.FULL);
        try (OutputStream out = new FileOutputStream(full)) {
            // Both inputs are read whole into memory.
            Patch.patch(UpdateFiles.read(old), UpdateFiles.read(patch), out);
        }
        return chain.proceed(full);
    }
}
