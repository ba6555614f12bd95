/*
 * Maps the generic TaskListener callbacks onto interceptor-named hooks: onStart goes to
 * onInterceptorStart, onSuccess to onInterceptorEnd, onError to onInterceptorError, onFinish to
 * onChainEnd and onFailure to onChainError, each with its arguments unchanged. All the hooks are
 * empty, so a subclass overrides only the ones it needs.
 */
package app.pipeline.listener;

import sdk.core.lib.common.util.pipeline.Interceptor;
import sdk.core.lib.common.util.pipeline.InterceptorChain;
import sdk.core.lib.common.util.pipeline.listener.TaskListener;

/**
 * A task listener whose hooks are named after the interceptor and the chain after it.
 */
public class InterceptorListener extends TaskListener {

    /**
     * Empty by default; a subclass that overrides onStart itself stops this hook from being
     * called.
     */
    public <T> void onInterceptorStart(InterceptorChain<T> chain, Interceptor interceptor) {
    }

    public <T> void onInterceptorEnd(InterceptorChain<T> chain, Interceptor interceptor) {
    }

    public <T> void onInterceptorError(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
    }

    public <T> void onChainEnd(InterceptorChain<T> chain, Interceptor interceptor) {
    }

    public <T> void onChainError(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
    }

    @Override
    public <T> void onStart(InterceptorChain<T> chain, Interceptor interceptor) {
        onInterceptorStart(chain, interceptor);
    }

    @Override
    public <T> void onSuccess(InterceptorChain<T> chain, Interceptor interceptor) {
        onInterceptorEnd(chain, interceptor);
    }

    @Override
    public <T> void onError(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
        onInterceptorError(chain, interceptor, e);
    }

    @Override
    public <T> void onFinish(InterceptorChain<T> chain, Interceptor interceptor) {
        onChainEnd(chain, interceptor);
    }

    @Override
    public <T> void onFailure(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
        onChainError(chain, interceptor, e);
    }
}
