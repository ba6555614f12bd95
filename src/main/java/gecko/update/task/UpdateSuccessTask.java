package gecko.update.task;

import sdk.core.lib.common.util.pipeline.InterceptorChain;
import sdk.core.lib.common.util.pipeline.Interceptor;
import gecko.preload.core.internal.pipeline.update.log.DebugLog;

import android.util.Pair;

/**
 * 更新成功
 */
public class UpdateSuccessTask extends Interceptor {

    @Override
    public Object intercept(InterceptorChain chain, Object input) throws Throwable {
        return onSuccess(chain, (Pair<String, Long>) input);
    }

    /**
     * Logs the updated item and passes it on unchanged to the next interceptor.
     */
    public Object onSuccess(InterceptorChain<Pair<String, Long>> chain, Pair<String, Long> item) throws Throwable {
        DebugLog.d("gecko-debug-tag", "update success:", item);
        return chain.proceed(item);
    }

}
