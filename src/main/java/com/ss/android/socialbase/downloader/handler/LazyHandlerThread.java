/*
 * Lets callers post runnables to a named HandlerThread before its looper exists. Until the thread
 * has prepared its looper, posts are queued with their delays. onLooperPrepared then creates the
 * handler and replays the queue on the new thread, and later posts go straight to the handler.
 * Queued tasks run only after startThread is called.
 */
package com.ss.android.socialbase.downloader.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LazyHandlerThread {
    private LooperThread thread;
    private Queue<PendingTask> pendingTasks;
    private volatile Handler handler;
    private Object lock = new Object();

    public LazyHandlerThread(String name) {
        pendingTasks = new ConcurrentLinkedQueue<>();
        thread = new LooperThread(name);
    }

    public void startThread() {
        thread.start();
    }

    public void post(Runnable r) {
        postDelayed(r, 0);
    }

    public void postDelayed(Runnable r, long delay) {
        if (handler == null) {
            synchronized (lock) {
                // The re-check under lock pairs with the handler assignment in onLooperPrepared. A
                // task is either added before the handler is set, and so seen by the replay loop,
                // or posted directly, so none is stranded in the queue.
                if (handler == null) {
                    // 缓存未执行的任务
                    pendingTasks.add(new PendingTask(r, delay));
                } else {
                    handler.postDelayed(r, delay);
                }
            }
        } else {
            handler.postDelayed(r, delay);
        }
    }

    public void quitThread() {
        // HandlerThread.quit drops messages still waiting, including replayed delayed tasks.
        thread.quit();
    }

    private class LooperThread extends HandlerThread {
        LooperThread(String name) {
            super(name);
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            Looper looper = getLooper();
            synchronized (lock) {
                handler = new Handler(looper);
            }
            // 执行之前缓存的任务
            while (!pendingTasks.isEmpty()) {
                PendingTask task = pendingTasks.poll();
                // The delay counts from replay, not from the original post: a task posted with
                // 1000 ms before start runs about 1000 ms after the looper is ready.
                handler.postDelayed(task.runnable, task.delay);
            }
        }
    }

    private class PendingTask {
        public Runnable runnable;
        public long delay;

        public PendingTask(Runnable runnable, long delay) {
            this.runnable = runnable;
            this.delay = delay;
        }
    }

}
