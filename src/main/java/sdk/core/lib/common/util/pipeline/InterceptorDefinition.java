/*
 * Describes one pipeline step: the interceptor class to instantiate, an optional listener, and the
 * arguments later handed to Interceptor.init. It can be built only through Builder, and
 * RealInterceptorChain reads it through the package-private getters on every proceed that reaches
 * this step.
 */
package sdk.core.lib.common.util.pipeline;

import sdk.core.lib.common.util.pipeline.listener.TaskListener;

/**
 * 用于构建 Interceptor 数据对象
 */
public final class InterceptorDefinition {

    /**
     * 拦截器类
     */
    Class<? extends Interceptor> interceptorClass;
    /**
     * 拦截器事件监听
     */
    private TaskListener listener;
    /**
     * 启动参数
     *
     * @see Interceptor#init(Object...)
     */
    private Object[] args;

    Class<? extends Interceptor> getInterceptorClass() {
        return interceptorClass;
    }

    TaskListener getListener() {
        return listener;
    }

    /**
     * May be null when Builder.args was never called. init then receives a null array, which
     * ParallelInterceptor treats as a request for the default executor.
     */
    Object[] getArgs() {
        return args;
    }

    private InterceptorDefinition(Builder builder) {
        this.interceptorClass = builder.interceptorClass;
        this.listener = builder.listener;
        this.args = builder.args;
        // Checked again here because build can be called without interceptorClass ever being set.
        if (interceptorClass == null) {
            throw new IllegalArgumentException("Interceptor class == null");
        }

    }

    /**
     * Builder , 构建 {@link InterceptorDefinition}
     */
    public static final class Builder {
        /**
         * 拦截器类
         */
        private Class<? extends Interceptor> interceptorClass;
        /**
         * 拦截器事件监听
         */
        private TaskListener listener;
        /**
         * 启动参数
         *
         * @see Interceptor#init(Object...)
         */
        private Object[] args;

        private Builder() {

        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * 设置拦截器事件监听
         */
        public Builder listener(TaskListener listener) {
            this.listener = listener;
            return this;
        }


        public Builder interceptorClass(Class<? extends Interceptor> interceptorClass) {
            if (interceptorClass == null) {
                throw new IllegalArgumentException("interceptor class == null");
            }
            this.interceptorClass = interceptorClass;
            return this;
        }

        /**
         * 启动参数
         *
         * @see Interceptor#init(Object...)
         */
        public Builder args(Object... args) {
            // Only a null array is rejected. Calling args() with no values stores an empty array,
            // which init implementations treat differently from null: ParallelInterceptor rejects
            // length 0 but accepts null.
            if (args == null) {
                throw new IllegalArgumentException("args == null");
            }
            this.args = args;
            return this;
        }

        public InterceptorDefinition build() {
            return new InterceptorDefinition(this);
        }
    }

}
