/*
 * Rejects a file whose hash differs from the expected MD5 by throwing IOException; in the patch
 * branch, UpdatePackageTask answers such a failure by trying the full branch.
 */
package sdk.core.lib.common.util.update.task;

import com.bykv.vk.openvk.preload.geckox.model.UpdatePackage;

import java.io.File;
import java.io.IOException;

import sdk.core.lib.common.util.pipeline.Interceptor;
import sdk.core.lib.common.util.pipeline.InterceptorChain;

/**
 * Checks a file against the MD5 of the package's patch or full file.
 */
public abstract class VerifyStep extends Interceptor<File, File> {

    private final boolean patch;

    protected VerifyStep(boolean patch) {
        this.patch = patch;
    }

    @Override
    public Object intercept(InterceptorChain<File> chain, File file) throws Throwable {
        UpdatePackage pack = chain.getNext(UpdatePackageTask.class);
        // With patch true the patch's MD5 is used; with false the full package's MD5 is used, also
        // for a file rebuilt from a patch.
        String expected = (patch ? pack.getPatch() : pack.getFullPackage()).getMd5();
        String actual = UpdateFiles.md5(file);
        if (!actual.equalsIgnoreCase(expected)) {
            throw new IOException("md5 mismatch of " + file.getName() + ": " + actual + " instead of " + expected);
        }
        return chain.proceed(file);
    }
}
