/*
 * Hands out the full archive's download URLs one at a time, pairing each with its package. It
 * allows another attempt only while untried URLs remain and the error is a server or network
 * failure.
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
 * 全量更新
 */
public class FullUpdateTask extends RetryInterceptor<UpdatePackage, Pair<Uri, UpdatePackage>> {

    /**
     * Counts URLs already handed out. With two URLs, index 0 is used first. A NetworkException
     * then retries because 1 < 2, and index 1 is used. A later failure stops because 2 < 2 is
     * false.
     */
    private int nextIndex = 0;

    @Override
    protected Pair<Uri, UpdatePackage> getInput() {
        return nextSource();
    }

    @Override
    protected boolean shouldRetry(Throwable e) {
        DebugLog.e("gecko-debug-tag", "full update failed and retry", e);
        List<String> urls = getCurrentInput().getFullPackage().getUrlList();
        return nextIndex < urls.size()
                && (e instanceof ServerException || e instanceof NetworkException);
    }

    protected Pair<Uri, UpdatePackage> nextSource() {
        UpdatePackage item = getCurrentInput();
        return new Pair<>(Uri.parse(item.getFullPackage().getUrlList().get(nextIndex++)), item);
    }

}
