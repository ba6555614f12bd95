/*
 * Handler that reaches its callback only through a WeakReference, so queued messages don't keep
 * the callback alive. After the callback is collected, messages are dropped silently, as are null
 * ones.
 */
package com.ss.android.socialbase.downloader.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

    private final WeakReference<MessageCallback> callbackRef;

    public interface MessageCallback {
        void onMessage(Message msg);
    }

    public WeakHandler(Looper looper, MessageCallback callback) {
        super(looper);
        this.callbackRef = new WeakReference<MessageCallback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageCallback callback = callbackRef.get();
        if (callback != null && msg != null) {
            callback.onMessage(msg);
        }
    }

}
