package sdk.core.lib.common.util.pipeline;

import java.util.List;

/**
 * <p>
 * 通过实现这个类,可以达到在运行时,根据输入数据,选择不同的 Interceptor 分支,可以理解为一种选择分支管道.
 * <p>
 * 如何构建 BranchDispatcher 呢 .
 * <p>
 * 使用Builder 构建 BranchDispatcher ,Builder 主要用于添加支持的 branches .
 * 使用 {@link BranchInterceptor.Builder#branch} 添加所支持的branches的标签与具体分支对应管道关系 ,
 *
 * @see InterceptorChain
 * @see BranchInterceptor.Builder
 * @see BranchInterceptor.Builder#branch
 */
public abstract class BranchDispatcher<IN, OUT> extends BranchInterceptor<IN, OUT> {

    /**
     * 拦截 , 根据 {@link #selectBranch} 返回的标签，选择对应的分支执行.
     * 如果分支最后一个拦截器为 {@link PassThroughInterceptor}, 则把分支的输出继续交给后续管道.
     *
     * @param outputChain 输出管道
     * @param input       当前拦截器的输入值
     * @return 分支或后续管道的输出
     * @throws Throwable 找不到分支或执行出错时抛出
     */
    @Override
    public final Object intercept(final InterceptorChain<OUT> outputChain, final IN input) throws Throwable {
        // The selector gets a DelegatingChain so it can read earlier interceptors but cannot call
        // proceed itself.
        String branchName = selectBranch(new DelegatingChain<>(outputChain), input);
        final BranchChain branchChain = getBranches().get(branchName);
        if (branchChain == null) {
            throw new IllegalArgumentException("can not found branch, branch name is：" + branchName);
        }
        List<InterceptorDefinition> interceptors = branchChain.interceptors;
        // The branch chain takes this dispatcher as its previous interceptor and reuses the outer
        // chain's factory.
        OUT result = (OUT) InterceptorChains.createChain(interceptors, ((RealInterceptorChain) outputChain).factory, this).proceed(input);
        // 如果是直接返回拦截则派发事件到后续
        if (!isLastPassThrough(interceptors)) {
            return result;
        }
        return outputChain.proceed(result);
    }

    /**
     * 选择分支标签
     *
     * @param outputChain 当前拦截管道的output chain
     * @param input       当前拦截器的输入值
     * @return 添加分支时的标签
     */
    protected abstract String selectBranch(InterceptorChain<OUT> outputChain, IN input);
}
