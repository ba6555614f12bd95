/*
 * Base for interceptors that choose among named sub-chains. Builder.branch registers each name
 * with an empty BranchChain in one map. Builder.interceptor puts that same map into a definition
 * as its single init argument, and init stores it so subclasses can look branches up by name at
 * intercept time.
 */
package sdk.core.lib.common.util.pipeline;

import sdk.core.lib.common.util.pipeline.listener.TaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 多分支拦截器接口
 * <p>
 * 任何支持多分支的拦截器需要实现这个类，如 {@link BranchDispatcher} , {@link FallbackBranchInterceptor}
 *
 * @param <IN>  输入类型
 * @param <OUT> 输出类型
 * @see Interceptor
 */
public abstract class BranchInterceptor<IN, OUT> extends Interceptor<IN, OUT> {

    /**
     * 用来记录每个分支的数据, 根据 预定义好的 分支标签确定一个分支拦截器链条.
     */
    private Map<String, BranchChain> branches;

    /**
     * Package-private, so only classes in this package can extend it directly; code elsewhere
     * extends its subclasses here instead.
     */
    BranchInterceptor() {

    }

    @Override
    protected final void init(Object... args) {
        super.init(args);
        // Exactly one non-null argument is accepted. A definition built without args, or with more
        // than one, fails here when the chain prepares the interceptor.
        if (args != null && args.length == 1 && args[0] != null) {
            try {
                branches = (Map<String, BranchChain>) args[0];
            } catch (ClassCastException e) {
                throw new IllegalArgumentException(e);
            }
        } else {
            throw new IllegalStateException("args error");
        }
    }

    /**
     * 获取所有的分支
     */
    Map<String, BranchChain> getBranches() {
        return branches;
    }

    /**
     * 该Chain的最后一个拦截器是否为 {@link PassThroughInterceptor}
     */
    boolean isLastPassThrough(List<InterceptorDefinition> interceptors) {
        if (interceptors.isEmpty()) {
            return false;
        }
        // Compared by exact class, so a subclass of PassThroughInterceptor does not count. An
        // empty branch yields false, and since an empty chain returns its input, that input comes
        // back directly.
        return interceptors.get(interceptors.size() - 1).interceptorClass == PassThroughInterceptor.class;
    }

    public static final class Builder {
        private TaskListener listener;
        private Map<String, BranchChain> branches = new HashMap<>();

        public InterceptorDefinition interceptor(Class<? extends BranchInterceptor> clazz) {
            InterceptorDefinition.Builder builder = InterceptorDefinition.Builder.newBuilder();
            builder.interceptorClass(clazz);
            // The map itself is stored, so branches added after this call are still visible to the
            // interceptor at run time.
            builder.args(branches);
            builder.listener(listener);
            return builder.build();
        }

        public BranchChain branch(String branchName) {
            if (branches.containsKey(branchName)) {
                throw new IllegalArgumentException("duplicated branch name");
            }
            BranchChain branchChain = new BranchChain();
            branches.put(branchName, branchChain);
            return branchChain;
        }

    }

    public static final class BranchChain {
        List<InterceptorDefinition> interceptors = new ArrayList<>();

        public BranchChain addInterceptor(InterceptorDefinition interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public BranchChain addInterceptors(List<InterceptorDefinition> data) {
            interceptors.addAll(data);
            return this;
        }
    }

}
