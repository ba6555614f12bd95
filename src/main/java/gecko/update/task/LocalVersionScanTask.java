/*
 * Scans each configured channel folder under the root directory and builds a map from channel name
 * to the (version folder name, version code) pairs found on disk, then passes it down the chain.
 * init must supply the root directory and then the channel name list; the access key input is only
 * logged.
 */
package gecko.update.task;

import sdk.core.lib.common.util.pipeline.InterceptorChain;
import sdk.core.lib.common.util.pipeline.Interceptor;
import app.log.DebugLog;

import android.util.Pair;

import com.bykv.vk.openvk.preload.geckox.utils.VersionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描本地目录
 */
public class LocalVersionScanTask extends Interceptor<String, Map<String, List<Pair<String, Long>>>> {

    private File rootDir;
    private List<String> channelNames;

    @Override
    protected void init(Object... params) {
        super.init(params);
        this.rootDir = (File) params[0];
        this.channelNames = (List<String>) params[1];
    }

    @Override
    public Object intercept(InterceptorChain<Map<String, List<Pair<String, Long>>>> chain, String input) throws Throwable {
        return loadLocalVersions(chain, input);
    }

    public Object loadLocalVersions(InterceptorChain<Map<String, List<Pair<String, Long>>>> chain, String accessKey) throws Exception {
        DebugLog.d("gecko-debug-tag", "get local channel version:", accessKey);

        Map<String, List<Pair<String, Long>>> result = new HashMap<>();
        for(String channel : channelNames) {
          File channelDir = new File(rootDir, channel);
          String[] versions = channelDir.list();
          List<Pair<String, Long>> channelVersions = new ArrayList<>();
          // A missing or unreadable channel folder makes list() return null, and the channel still
          // gets an empty list in the map.
          if(versions != null && versions.length > 0) {
              for (String version : versions) {
                  File versionDir = new File(channelDir, version);
                  if (!versionDir.isDirectory()) {
                      continue;
                  }

                  Long versionCode = VersionUtils.getVersionCode(versionDir);
                  // Plain files and folders without a readable version code are skipped. A channel
                  // with folders 1 and 2, where only 1 has a code, maps to just version 1.
                  if (versionCode == null) {
                      continue;
                  }

                  channelVersions.add(new Pair<>(version, versionCode));
              }
          }
          result.put(channel, channelVersions);
        }
        return chain.proceed(result);
    }
}
