package sdk.core.lib.common.util.pipeline;

import java.util.List;

/**
 * 可回退的分支拦截器.
 * <p>
 * 实现这个类后,
 * <ul>
 * <li> 默认根据{@link #selectBranchKey(InterceptorChain, Object)} 选择子拦截器执行的 拦截分支. </li>
 * <li> 如果这个拦截分支抛出异常，那么会调用{@link #nextBranchKey} 重新选择其他分支 </li>
 * </ul>
 * <p>
 * 如何构建 FallbackBranchInterceptor 呢 .
 * <p>
 * 使用{@link BranchInterceptor.Builder} 构建,用于添加支持的branches .使用{@link BranchInterceptor.Builder#branch}
 * 添加所支持的branches的标签与具体分支对应管道关系 .
 */
public abstract class FallbackBranchInterceptor<IN, OUT> extends BranchInterceptor<IN, OUT> {

    private String selectBranchKey;

    /**
     * 执行选中的分支; 分支抛出异常时通过 {@link #nextBranchKey} 选择下一个分支, 直到执行成功或找不到分支.
     */
    @Override
    public final Object intercept(final InterceptorChain<OUT> outputChain, IN input) throws Throwable {
        // Stored in a field so that the failing key can still be named in the final error message.
        selectBranchKey = selectBranchKey(new DelegatingChain<>(outputChain), input);
        BranchChain branchChain = getBranches().get(selectBranchKey);

        while (branchChain != null) {
            try {
                List<InterceptorDefinition> interceptors = branchChain.interceptors;

                // Each attempt builds a new branch chain with this interceptor as its previous
                // one.
                OUT result = (OUT) InterceptorChains.createChain(interceptors, ((RealInterceptorChain) outputChain).factory, this).proceed(input);

                // 如果是直接返回拦截则派发事件到后续
                if (!isLastPassThrough(interceptors)) {
                    return result;
                }
                return outputChain.proceed(result);
            } catch (RealInterceptorChain.ChainException e) {
                // The next key comes from the unwrapped cause; a key with no branch, including
                // null, ends the loop.
                selectBranchKey = nextBranchKey(new DelegatingChain<>(outputChain), input, e.getCause(), selectBranchKey);
                branchChain = getBranches().get(selectBranchKey);
            } catch (Throwable throwable) {
                selectBranchKey = nextBranchKey(new DelegatingChain<>(outputChain), input, throwable, selectBranchKey);
                branchChain = getBranches().get(selectBranchKey);
            }
        }
        // Thrown when the first key or a fallback key has no branch; the last branch error is not
        // rethrown.
        throw new IllegalArgumentException("can not found branch，branch name is：" + selectBranchKey);
    }

    /**
     * 选择首个执行的分支标签
     *
     * @param outputChain 当前拦截管道的输出chain
     * @param input       当前拦截器的输入值
     * @return 分支标签
     */
    protected abstract String selectBranchKey(final InterceptorChain<OUT> outputChain, IN input);

    /**
     * 分支执行抛出异常时触发这个方法, 决定下一个执行的分支标签
     *
     * @param outputChain 当前拦截管道的输出chain
     * @param input       当前拦截器的输入值
     * @param throwable   当前分支抛出的异常
     * @param preBranch   前一个分支的标签
     */
    protected abstract String nextBranchKey(final InterceptorChain<OUT> outputChain, final IN input, final Throwable throwable, final String preBranch);
}
