/*
 * Runs repeating timeout checks on one shared DownloadWatchDog looper thread. scheduleCheck posts
 * a message carrying a checker, and handleMessage asks it for its next delay and reschedules while
 * that is positive. A checker returning 0 or less therefore ends its own loop. stopWatching clears
 * the handler and its queued messages, after which scheduleCheck does nothing.
 */
package com.ss.android.socialbase.downloader.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

final public class WatchDogHandler implements Handler.Callback {
    private volatile Handler handler;

    public WatchDogHandler() {
        // Every instance shares the looper; the first use of LooperHolder starts its thread.
        handler = new Handler(LooperHolder.looper, this);
    }

    public static Looper getLooper() {
        return LooperHolder.looper;
    }

    public synchronized void scheduleCheck(TimeoutChecker checker, long delay) {
        Handler copy = handler;
        if (copy == null) {
            return;
        }
        final Message message = Message.obtain();
        message.what = 0;
        message.obj = checker;
        copy.sendMessageDelayed(message, delay);
    }

    public synchronized void stopWatching() {
        Handler copy = handler;
        if (copy == null) {
            return;
        }
        // Both methods hold the instance lock, so a check that is running at that moment cannot
        // reschedule itself after the messages are removed.
        handler = null;
        copy.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 0:
                try {
                    final TimeoutChecker checker = (TimeoutChecker) msg.obj;
                    // An exception from getNextDelay is printed and ends that checker's loop.
                    final long delay = checker.getNextDelay();
                    if (delay > 0) {
                        scheduleCheck(checker, delay);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
        }
        return true;
    }

    /**
     * Holder class idiom: the thread starts when LooperHolder is first touched, and
     * HandlerThread.getLooper waits until the looper is ready.
     */
    private static class LooperHolder {
        private static final Looper looper;

        static {
            HandlerThread handlerThread = new HandlerThread("DownloadWatchDog");
            handlerThread.start();
            looper = handlerThread.getLooper();
        }
    }

    public interface TimeoutChecker {
        long getNextDelay();
    }
}
