package sdk.core.lib.common.util.pipeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通过这个类可以构建任何从输入到输出结果的管道
 */
public class InterceptorChains {

    public static <IN> InterceptorChain<IN> create(List<InterceptorDefinition> interceptors, InterceptorFactory context) {
        return createChain(interceptors, context, null);
    }

    static <IN> InterceptorChain<IN> createChain(List<InterceptorDefinition> interceptors, InterceptorFactory context, Interceptor previous) {
        // A null list is rejected; an empty list is allowed and makes proceed return its input
        // unchanged.
        if (interceptors == null) {
            throw new IllegalArgumentException("interceptors == null !");
        }
        if (context == null) {
            context = new InterceptorFactory.DefaultFactory();
        }
        // Copied and wrapped so later edits to the caller's list cannot change a running chain.
        final List<InterceptorDefinition> techInterceptors = new ArrayList<>(interceptors);
        final List<InterceptorDefinition> immutableInterceptors = Collections.unmodifiableList(techInterceptors);
        InterceptorChain hunterChain = new RealInterceptorChain(immutableInterceptors, 0, context, previous);
        return hunterChain;
    }
}
