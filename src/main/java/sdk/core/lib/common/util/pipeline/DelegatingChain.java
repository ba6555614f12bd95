/*
 * Wraps another chain so that lookups of earlier interceptors' inputs and outputs pass through,
 * while proceed always throws. This lets branch selectors and listeners inspect a chain without
 * advancing it.
 */
package sdk.core.lib.common.util.pipeline;

/**
 * 只读的管道代理, 不允许调用 proceed.
 */
final class DelegatingChain<IN> implements InterceptorChain<IN> {

    private InterceptorChain<IN> delegate;

    /**
     * @param delegate 被代理的管道, should not be null.
     */
    public DelegatingChain(InterceptorChain<IN> delegate) {
        this.delegate = delegate;
    }

    @Override
    public <O> O getInterceptor(Class<? extends Interceptor<?, O>> interceptorClazz) {
        return delegate.getInterceptor(interceptorClazz);
    }

    @Override
    public Object proceed(IN input) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public <I> I getNext(Class<? extends Interceptor<I, ?>> clazz) {
        return delegate.getNext(clazz);
    }
}
