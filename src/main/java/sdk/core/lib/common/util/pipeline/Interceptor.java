package sdk.core.lib.common.util.pipeline;

import sdk.core.lib.common.util.pipeline.listener.TaskListener;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 拦截器抽象类 . 每个拦截器都拥有两个成员 , 一个为Input , 另一个为 Output type
 *
 * @param <IN>  输入参数类型
 * @param <OUT> 输出类型
 * @see BranchInterceptor
 */
public abstract class Interceptor<IN, OUT> {

    private static AtomicLong pipelineIdCounter = new AtomicLong();

    private InterceptorChain chain;

    /**
     * 拦截器的输入值
     */
    IN input;

    /**
     * 拦截器执行完成后的输出
     */
    OUT output;

    /**
     * 前驱拦截器
     */
    Interceptor previous;

    private TaskListener listener;

    /**
     * 每个拦截器都会被赋予一个pipeline id, 同一管道内的拦截器共享该 id
     */
    private long pipelineId;

    /**
     * 赋予 pipeline id
     */
    private void assignPipelineId() {
        if (previous != null) {
            this.pipelineId = previous.pipelineId;
        } else {
            // The counter is shared by all pipelines; only the first interceptor of a pipeline
            // takes a new id.
            this.pipelineId = pipelineIdCounter.getAndIncrement();
            // 计数溢出为负数时不再分配
            if (this.pipelineId < 0) {
                throw new RuntimeException("Pipeline ID use up!");
            }
        }
    }

    /**
     * 通知该拦截器发生错误
     */
    protected final void notifyError(Throwable throwable) {
        if (listener == null) return;
        listener.onErrorNotified(chain, this, throwable);
    }

    /**
     * 拦截事件
     *
     * @param outputChain 输出管道
     * @param input       输入值
     * @return OUT 结果
     * @throws Throwable 异常
     */
    public abstract Object intercept(InterceptorChain<OUT> outputChain, IN input) throws Throwable;

    /**
     * 创建输入与输出管道
     *
     * @param chain    管道
     * @param previous 前驱拦截器
     * @param input    该拦截器的原始输入值
     * @param listener 拦截器事件监听
     * @param args     启动参数
     */
    final void prepare(InterceptorChain chain, Interceptor previous, IN input, TaskListener listener, Object[] args) {
        // Listeners get a read-only chain so they cannot drive the pipeline.
        this.chain = new DelegatingChain<>(chain);
        this.previous = previous;
        this.input = input;
        this.listener = listener;
        // Must run after previous is set, because the id is inherited from it.
        assignPipelineId();
        init(args);
    }

    /**
     * 启动方法 ,如果要把外部参数传递到 拦截器 ,输入构建参数
     *
     * @param args 启动参数
     */
    protected void init(Object... args) {

    }

    /**
     * 返回该拦截器所在管道的 Id.
     *
     * @return Pipeline Id
     */
    public long getPipelineId() {
        return this.pipelineId;
    }

    final void onError(Throwable throwable) {
        if (listener == null) return;
        listener.onError(chain, this, throwable);
    }

    final void onFailure(Throwable throwable) {
        if (listener == null) return;
        listener.onFailure(chain, this, throwable);
    }

    final void onStart() {
        if (listener == null) return;
        listener.onStart(chain, this);
    }

    final void onComplete() {
        if (listener == null) return;
        listener.onFinish(chain, this);
    }

    final void onProceed() {
        if (listener == null) return;
        listener.onSuccess(chain, this);
    }
}
