/*
 * Saves a download into the channel's work file, named by the new version and the patch flag, then
 * passes that file on.
 */
package sdk.core.lib.common.util.update.task;

import android.net.Uri;
import android.util.Pair;

import com.bykv.vk.openvk.preload.geckox.model.UpdatePackage;

import java.io.File;

import sdk.core.lib.common.util.pipeline.Interceptor;
import sdk.core.lib.common.util.pipeline.InterceptorChain;
import sdk.core.lib.common.util.update.StatisticsHolder;

/**
 * Downloads the package's patch or full file from the given URL into the channel's directory.
 */
public abstract class DownloadStep extends Interceptor<Pair<Uri, UpdatePackage>, File> {

    private final boolean patch;
    private StatisticsHolder holder;
    private File rootDir;

    protected DownloadStep(boolean patch) {
        this.patch = patch;
    }

    @Override
    protected void init(Object... args) {
        super.init(args);
        holder = (StatisticsHolder) args[0];
        // init expects the holder first and the root directory second.
        rootDir = (File) args[1];
    }

    @Override
    public Object intercept(InterceptorChain<File> chain, Pair<Uri, UpdatePackage> source) throws Throwable {
        File channelDir = new File(rootDir, source.second.getChannel());
        // mkdirs does nothing when the directory exists, so a channel's first update works the
        // same as later ones.
        channelDir.mkdirs();
        // For example, channel ch, version 5 and patch true give rootDir/ch/5--patch; an existing
        // file there is overwritten.
        File target = UpdateFiles.workFile(channelDir, source.second, patch ? UpdateFiles.PATCH : UpdateFiles.FULL);
        UpdateFiles.download(holder, source.first, target);
        return chain.proceed(target);
    }
}
