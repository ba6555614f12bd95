/*
 * Returns its input unchanged, letting a branch hand its value on to the outer chain.
 */
package sdk.core.lib.common.util.pipeline;

/**
 * 直接返回输入值,常用于替补分支
 */
public class PassThroughInterceptor extends Interceptor {

    @Override
    public Object intercept(InterceptorChain outputChain, Object input) throws Throwable {
        return input;
    }

}
