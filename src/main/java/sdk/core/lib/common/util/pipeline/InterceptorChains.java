/*
 * Entry point that turns a list of definitions into a runnable chain positioned at its first
 * interceptor.
 */
package sdk.core.lib.common.util.pipeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通过这个类可以构建任何从输入到输出结果的管道
 */
public class InterceptorChains {

    public static <IN> InterceptorChain<IN> create(List<InterceptorDefinition> interceptors, InterceptorFactory factory) {
        return createChain(interceptors, factory, null);
    }

    static <IN> InterceptorChain<IN> createChain(List<InterceptorDefinition> interceptors, InterceptorFactory factory, Interceptor previous) {
        if (interceptors == null) {
            throw new IllegalArgumentException("interceptors == null !");
        }
        // A null factory falls back to DefaultFactory instead of failing.
        if (factory == null) {
            factory = new InterceptorFactory.DefaultFactory();
        }
        // Copied so that later changes to the caller's list, such as a BranchChain gaining
        // interceptors, do not alter a chain already built.
        final List<InterceptorDefinition> copiedInterceptors = new ArrayList<>(interceptors);
        final List<InterceptorDefinition> immutableInterceptors = Collections.unmodifiableList(copiedInterceptors);
        return new RealInterceptorChain(immutableInterceptors, 0, factory, previous);
    }
}
