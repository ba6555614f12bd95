/*
 * Runs one position of a list of interceptor definitions. Each proceed creates the interceptor at
 * index, gives it a new chain for index + 1, and runs it. Interceptors are linked backwards
 * through previous, which lets getInterceptor and getNext find an earlier step by exact class.
 * Listener events fire in this order: start, then success when the step proceeds, then finish;
 * error or failure fires instead when it throws.
 */
package sdk.core.lib.common.util.pipeline;

import sdk.core.lib.common.util.pipeline.listener.TaskListener;

import java.util.List;

final class RealInterceptorChain implements InterceptorChain {

    /**
     * 拦截器列表
     */
    private List<InterceptorDefinition> interceptors;
    /**
     * 下一个要执行的拦截器索引
     *
     * @see InterceptorChains#createChain
     */
    private int index;
    /**
     * 用于创建拦截器实例
     */
    protected InterceptorFactory factory;
    /**
     * 前一个拦截器
     */
    private Interceptor previous;

    RealInterceptorChain(List<InterceptorDefinition> interceptors, int index, InterceptorFactory factory, Interceptor previous) {
        this.interceptors = interceptors;
        this.index = index;
        this.factory = factory;
        this.previous = previous;
    }

    /**
     * Walks back from the interceptor that owns this chain; a subclass of clazz does not match.
     */
    private Interceptor findInterceptor(Class clazz) {
        Interceptor interceptor = previous;
        while (interceptor != null && interceptor.getClass() != clazz) {
            interceptor = interceptor.previous;
        }
        return interceptor;
    }

    /**
     * 返回前面指定类型拦截器的输出值, 找不到时抛出异常.
     *
     * @see InterceptorChain#getInterceptor(Class)
     */
    @Override
    public Object getInterceptor(Class clazz) {
        Interceptor interceptor = findInterceptor(clazz);
        if (interceptor != null) {
            return interceptor.output;
        } else {
            throw new IllegalArgumentException("can not find pre Interceptor , class:" + clazz);
        }
    }

    @Override
    public Object proceed(Object input) throws Exception {
        // The value passed to proceed becomes the calling interceptor's output, and that
        // interceptor's success event fires before the downstream steps run.
        if (previous != null) {
            previous.output = input;
            // 提前下发 Proceed 事件
            previous.onProceed();
        }
        // Past the last definition the chain ends and the value comes back unchanged. For example,
        // with [A, B], B's call to proceed(z) returns z.
        if (index >= interceptors.size()) {
            return input;
        }
        InterceptorDefinition definition = interceptors.get(index);
        Class interceptorClass = definition.getInterceptorClass();
        Interceptor next = (Interceptor) factory.create(interceptorClass);
        if (next == null) {
            throw new IllegalArgumentException("interceptor == null , index = " + index + " , class: " + interceptorClass);
        }
        TaskListener listener = definition.getListener();
        RealInterceptorChain interceptorChain = new RealInterceptorChain(interceptors, index + 1, factory, next);
        next.prepare(interceptorChain, previous, input, listener, definition.getArgs());
        // 在真正执行前下发 Start 事件
        next.onStart();
        Object result;
        try {
            result = next.intercept(interceptorChain, input);
        } catch (ChainException e) {
            next.onFailure(e.getCause());
            throw e;
        } catch (Throwable throwable) {
            next.onError(throwable);
            // 用 ChainException 包装, 以便上游区分下游拦截器抛出的异常
            throw new ChainException(throwable);
        }
        // 结果处理完毕后下发 Complete 事件, 该事件可以用来收尾
        next.onComplete();
        return result;
    }

    @Override
    public Object getNext(Class clazz) {
        Interceptor interceptor = findInterceptor(clazz);
        if (interceptor != null) {
            return interceptor.input;
        } else {
            throw new IllegalArgumentException("can not find pre Interceptor , class:" + clazz);
        }
    }

    /**
     * 自定义异常, 包装{@link Interceptor#intercept}方法抛出的异常
     */
    static final class ChainException extends Exception {

        ChainException(Throwable throwable) {
            super(throwable);
        }
    }

}
