/*
 * Logs the finished (name, version code) pair and forwards it unchanged to the next interceptor,
 * returning whatever the rest of the chain returns.
 */
package gecko.update.task;

import sdk.core.lib.common.util.pipeline.InterceptorChain;
import sdk.core.lib.common.util.pipeline.Interceptor;
import app.log.DebugLog;

import android.util.Pair;

/**
 * 更新成功
 */
public class UpdateSuccessTask extends Interceptor<Pair<String, Long>, Pair<String, Long>> {

    @Override
    public Object intercept(InterceptorChain<Pair<String, Long>> chain, Pair<String, Long> input) throws Throwable {
        return onSuccess(chain, input);
    }

    public Object onSuccess(InterceptorChain<Pair<String, Long>> chain, Pair<String, Long> item) throws Throwable {
        DebugLog.d("gecko-debug-tag", "update success:", item);
        return chain.proceed(item);
    }

}
