package sdk.core.lib.common.util.update.task;

import com.bykv.vk.openvk.preload.geckox.model.UpdatePackage;

import sdk.core.lib.common.util.pipeline.FallbackBranchInterceptor;
import sdk.core.lib.common.util.pipeline.InterceptorChain;

/**
 * Applies the patch when the package has one, and falls back to the full package when that fails.
 */
public class UpdatePackageTask extends FallbackBranchInterceptor<UpdatePackage, UpdatePackage> {

    @Override
    protected String selectBranchKey(InterceptorChain<UpdatePackage> outputChain, UpdatePackage input) {
        // A package with a patch tries the patch first.
        return input.getPatch() != null ? "patch" : "full";
    }

    @Override
    protected String nextBranchKey(InterceptorChain<UpdatePackage> outputChain, UpdatePackage input, Throwable throwable, String preBranch) {
        // After a failed patch, the full package is tried once; null ends the fallback, so a
        // failed full package is final.
        return "patch".equals(preBranch) ? "full" : null;
    }
}
