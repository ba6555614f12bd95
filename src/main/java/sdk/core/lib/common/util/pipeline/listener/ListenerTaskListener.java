/*
 * Fans every pipeline event out to a list of TaskListeners, so one chain can report to several
 * observers through a single listener. Each override loops over the list and calls the same method
 * with the same arguments; a listener that throws ends the loop, and its exception reaches whoever
 * raised the event.
 */
package sdk.core.lib.common.util.pipeline.listener;

import sdk.core.lib.common.util.pipeline.Interceptor;
import sdk.core.lib.common.util.pipeline.InterceptorChain;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every event on to each of its listeners, in the order they were given; null ones are left out.
 */
public class ListenerTaskListener extends TaskListener {

    /**
     * Copy-on-write, so add may run during delivery: the running loop keeps its snapshot, and a
     * newly added listener first hears the next event.
     */
    private final List<TaskListener> listeners = new CopyOnWriteArrayList<>();

    public ListenerTaskListener(TaskListener... listeners) {
        for (TaskListener listener : listeners) {
            add(listener);
        }
    }

    public void add(TaskListener listener) {
        // Nulls are dropped here, so the loops need no null check; duplicates are kept and hear
        // each event once per add.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public <T> void onStart(InterceptorChain<T> chain, Interceptor interceptor) {
        for (TaskListener listener : listeners) {
            listener.onStart(chain, interceptor);
        }
    }

    @Override
    public <T> void onSuccess(InterceptorChain<T> chain, Interceptor interceptor) {
        for (TaskListener listener : listeners) {
            listener.onSuccess(chain, interceptor);
        }
    }

    @Override
    public <T> void onFinish(InterceptorChain<T> chain, Interceptor interceptor) {
        for (TaskListener listener : listeners) {
            listener.onFinish(chain, interceptor);
        }
    }

    @Override
    public <T> void onError(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
        for (TaskListener listener : listeners) {
            listener.onError(chain, interceptor, e);
        }
    }

    @Override
    public <T> void onFailure(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
        for (TaskListener listener : listeners) {
            listener.onFailure(chain, interceptor, e);
        }
    }

    @Override
    public <T> void onErrorNotified(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
        for (TaskListener listener : listeners) {
            listener.onErrorNotified(chain, interceptor, e);
        }
    }
}
