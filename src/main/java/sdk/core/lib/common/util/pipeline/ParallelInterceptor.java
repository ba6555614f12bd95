/*
 * Runs the rest of the chain once per list element, submitting each run to an Executor, and
 * gathers the results. init takes the executor from the single definition argument or falls back
 * to a default pool. interceptAll then blocks on a latch until every task ends, and either returns
 * the outputs or throws one CompositeException holding every failure.
 */
package sdk.core.lib.common.util.pipeline;

import sdk.core.lib.common.util.concurrent.ThreadPools;
import sdk.core.lib.common.util.pipeline.exception.CompositeException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * <p>
 * 并行拦截器,输入参数为 {@link List} , 输出参数为 {@link List}
 * <p>
 * 根据配置的线程池 , 输入参数将使用多线程并行执行拦截器管道 , 最后集体处理输出结果.
 * <p>
 * 每个任务产生的异常都会通过 {@link Interceptor#notifyError} 通知.
 *
 * @param <T>
 */
public class ParallelInterceptor<T> extends Interceptor<List<T>, T> {

    private Executor executor;

    @Override
    protected void init(Object... args) {
        super.init(args);
        // A null args array, meaning no args were set on the definition, selects the default
        // executor. Any non-null array must hold exactly one Executor.
        if (args != null) {
            if (args.length != 1) {
                throw new IllegalArgumentException("ParallelInterceptor only need one param");
            } else {
                if (args[0] instanceof Executor) {
                    executor = (Executor) args[0];
                } else {
                    throw new IllegalArgumentException("ParallelInterceptor args must be instance of Executor");
                }
            }
        } else {
            executor = ThreadPools.defaultExecutor();
        }
    }

    @Override
    public Object intercept(InterceptorChain<T> outputChain, List<T> input) throws Throwable {
        return interceptAll(outputChain, input);
    }

    /**
     * 多个T任务并发执行管道
     * <p>
     * 每个任务都通过 {@link Executor#execute} 完成
     *
     * @param input       多个任务并发
     * @param outputChain 输出管道
     * @return 各任务的输出列表, 顺序为任务完成的顺序
     * @throws Throwable 需要每个任务都完成后后才返回, 如果其中出现错误, 则会把所有的错误集合返回回来。
     */
    public final Object interceptAll(final InterceptorChain<T> outputChain, final List<T> input) throws Throwable {
        // One count per element. With an empty list the latch starts at zero, await returns at
        // once, and an empty list comes back.
        final CountDownLatch latch = new CountDownLatch(input.size());
        final List<Object> outputs = new CopyOnWriteArrayList<>();
        final List<Throwable> throwables = new CopyOnWriteArrayList<>();
        for (T source : input) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Object response = outputChain.proceed(source);
                        outputs.add(response);
                    } catch (RealInterceptorChain.ChainException e) {
                        Throwable throwable = e.getCause();
                        throwables.add(throwable);
                        notifyError(throwable);
                    } catch (Throwable throwable) {
                        throwables.add(throwable);
                        notifyError(throwable);
                    } finally {
                        // Counted down in finally so that a failing task still releases the
                        // waiting thread.
                        latch.countDown();
                    }
                }
            });
        }
        latch.await();
        if (!throwables.isEmpty()) {
            // If any task fails, the outputs of the tasks that succeeded are dropped.
            throw new CompositeException(throwables);
        }
        return outputs;
    }
}
