/*
 * Uses the same URL rotation as the full update, but over the patch's URL list. Each input takes
 * the next patch URL paired with its package, and retry is allowed only for server or network
 * errors while URLs remain.
 */
package gecko.update.task;

import sdk.core.lib.common.util.pipeline.RetryInterceptor;
import gecko.preload.core.internal.pipeline.update.UpdateExceptions.NetworkException;
import gecko.preload.core.internal.pipeline.update.UpdateExceptions.ServerException;
import app.log.DebugLog;

import android.net.Uri;
import android.util.Pair;

import com.bykv.vk.openvk.preload.geckox.model.UpdatePackage;

import java.util.List;

/**
 * 增量更新任务
 */
public class PatchUpdateTask extends RetryInterceptor<UpdatePackage, Pair<Uri, UpdatePackage>> {

    /**
     * Shared by nextSource and shouldRetry. The bound check in shouldRetry keeps a retried
     * nextSource from indexing past the patch URL list.
     */
    private int nextIndex = 0;

    @Override
    protected Pair<Uri, UpdatePackage> getInput() {
        return nextSource();
    }

    @Override
    protected boolean shouldRetry(Throwable e) {
        DebugLog.e("gecko-debug-tag", "patch update failed", e);
        List<String> urls = getCurrentInput().getPatch().getUrlList();
        return nextIndex < urls.size()
                && (e instanceof ServerException || e instanceof NetworkException);
    }

    protected Pair<Uri, UpdatePackage> nextSource() {
        UpdatePackage item = getCurrentInput();
        return new Pair<>(Uri.parse(item.getPatch().getUrlList().get(nextIndex++)), item);
    }
}
