package sdk.core.lib.common.util.pipeline;

/**
 * 拦截器对应的链表.
 * InterceptorChain 持有当前拦截器的input 参数值 , 也可以通过 {@link InterceptorChain#getInterceptor} 获取前面拦截器的
 * output 值
 *
 * @param <IN> 当前拦截器的输入类型
 */
public interface InterceptorChain<IN> {

    /**
     * 在前面的拦截器中查找指定类型的拦截器, 返回其输出值.
     *
     * @param clazz 拦截器类型
     * @param <O>   该拦截器的输出类型
     * @return 该拦截器的输出值
     */
    <O> O getInterceptor(Class<? extends Interceptor<?, O>> clazz);

    /**
     * 执行下一个拦截器
     */
    Object proceed(IN input) throws Exception;

    /**
     * 在前面的拦截器中查找指定类型的拦截器, 返回其输入值.
     *
     * @param clazz 拦截器类型
     * @param <I>   该拦截器的输入类型
     * @return 该拦截器的输入值
     */
    <I> I getNext(Class<? extends Interceptor<I, ?>> clazz);

}
