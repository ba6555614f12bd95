package sdk.core.lib.common.util.pipeline.listener;

import sdk.core.lib.common.util.pipeline.Interceptor;
import sdk.core.lib.common.util.pipeline.InterceptorChain;

/**
 * Events of one interceptor; every method does nothing by default.
 */
public class TaskListener {

    /** Before the interceptor runs. */
    public <T> void onStart(InterceptorChain<T> chain, Interceptor interceptor) {
    }

    /** The interceptor hands its output on to the next step. */
    public <T> void onSuccess(InterceptorChain<T> chain, Interceptor interceptor) {
    }

    /** The interceptor and every step after it have finished. */
    public <T> void onFinish(InterceptorChain<T> chain, Interceptor interceptor) {
    }

    /** The interceptor itself threw. */
    public <T> void onError(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
    }

    /** A step after the interceptor threw. */
    public <T> void onFailure(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
    }

    /** The interceptor reported an error it goes on from. */
    public <T> void onErrorNotified(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
    }
}
