/*
 * Chooses, per package, which pipeline branch handles it, from the package's type; each branch
 * ends by handing on a (channel, version) pair.
 */
package sdk.core.lib.common.util.update.task;

import android.util.Pair;

import com.bykv.vk.openvk.preload.geckox.model.UpdatePackage;

import sdk.core.lib.common.util.pipeline.BranchDispatcher;
import sdk.core.lib.common.util.pipeline.InterceptorChain;

/**
 * Picks the branch of a package's type: branch_zip, branch_single_file or branch_myarchive_file.
 */
public class ArchiveTask extends BranchDispatcher<UpdatePackage, Pair<String, Long>> {

    @Override
    protected String selectBranch(InterceptorChain<Pair<String, Long>> outputChain, UpdatePackage input) {
        // For example, a package of type zip selects branch_zip.
        return "branch_" + input.getPackageType();
    }
}
