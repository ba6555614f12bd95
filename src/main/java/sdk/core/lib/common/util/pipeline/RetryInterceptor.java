/*
 * Runs the rest of the chain with the value from getInput. When that throws, it passes the
 * unwrapped cause to shouldRetry to decide whether to run again. The original input is kept so
 * that getInput can build each attempt's value from getCurrentInput.
 */
package sdk.core.lib.common.util.pipeline;

/**
 * <p>
 * 重试拦截器。当子拦截器抛出异常后，会触发重试机制。
 */
public abstract class RetryInterceptor<IN, OUT> extends Interceptor<IN, OUT> {

    /**
     * 保留原始输入值
     */
    private IN currentInput;

    /**
     * 获取传给后续管道的输入值
     *
     * @return 后续管道的输入值
     */
    protected abstract OUT getInput();

    /**
     * 是否重试拦截
     *
     * @param currentException 当前拦截异常
     * @return 是否重试
     */
    protected abstract boolean shouldRetry(Throwable currentException);

    /**
     * 重试机制
     *
     * @param outputChain  输出管道
     * @param input        当前拦截器的原始输入值
     * @param currentCause 上次执行拦截时的异常
     * @return 重试成功时的输出
     * @throws Throwable 不再重试时抛出最后一次的异常
     */
    private Object retry(final InterceptorChain<OUT> outputChain, final IN input, Throwable currentCause) throws Throwable {
        Throwable nextCause = currentCause;
        // There is no attempt limit here. Retries stop only when shouldRetry returns false, and
        // then the last cause is thrown unwrapped.
        while (shouldRetry(nextCause)) {
            try {
                // getInput is called again on every attempt, so it may supply a new value for each
                // retry.
                return outputChain.proceed(getInput());
            } catch (RealInterceptorChain.ChainException e) {
                nextCause = e.getCause();
            } catch (Throwable throwable) {
                nextCause = throwable;
            }
        }
        throw nextCause;
    }

    @Override
    public final Object intercept(final InterceptorChain<OUT> outputChain, final IN input) throws Throwable {
        currentInput = input;
        try {
            return outputChain.proceed(getInput());
        } catch (RealInterceptorChain.ChainException e) {
            return retry(outputChain, input, e.getCause());
        } catch (Throwable throwable) {
            return retry(outputChain, input, throwable);
        }
    }

    protected final IN getCurrentInput() {
        return currentInput;
    }
}
