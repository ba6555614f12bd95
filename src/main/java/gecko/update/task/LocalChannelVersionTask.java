/*
 * Looks up the stored version code of each requested version under one channel directory and
 * passes the list of (version, code) pairs down the chain. init must run first and receive the
 * root directory, then the channel name, in that order.
 */
package gecko.update.task;

import sdk.core.lib.common.util.pipeline.InterceptorChain;
import sdk.core.lib.common.util.pipeline.Interceptor;
import app.log.DebugLog;

import android.util.Pair;

import com.bykv.vk.openvk.preload.geckox.utils.VersionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取本地渠道版本
 */
public class LocalChannelVersionTask extends Interceptor<List<String>, List<Pair<String, Long>>> {

    private File rootDir;
    private String channelName;

    @Override
    protected void init(Object... params) {
        super.init(params);
        this.rootDir = (File) params[0];
        this.channelName = (String) params[1];
    }

    @Override
    public Object intercept(InterceptorChain<List<Pair<String, Long>>> chain, List<String> input) throws Throwable {
        return loadChannelVersions(chain, input);
    }

    public Object loadChannelVersions(InterceptorChain<List<Pair<String, Long>>> chain, List<String> versions) throws Exception {
        DebugLog.d("gecko-debug-tag", "get local channel version:", versions);
        File channelDir = new File(rootDir, channelName);
        List<Pair<String, Long>> result = new ArrayList<>();
        for(String version : versions) {
            Long versionCode = VersionUtils.getVersionCode(new File(channelDir, version));
            // A missing code becomes 0 rather than being dropped, so the output has one pair per
            // input name in the same order. An empty input proceeds with an empty list.
            result.add(new Pair<>(version, versionCode == null ? 0L : versionCode));
        }
        return chain.proceed(result);
    }
}
