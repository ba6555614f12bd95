/*
 * Tracks whether an activity is on screen by keeping a weak reference to the last resumed
 * activity, and tells listeners of changes through a handler on the main looper. Each resume or
 * pause recomputes the state. Entering the foreground is posted at once and leaving it is delayed
 * 30 seconds. A change that comes while a message is still pending cancels that message instead of
 * posting a new one. Listeners get the state as it is when the message is handled.
 */
package analytics.core;

import lib.common.base.log.util.Logger;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class ForegroundMonitor {
  private static class InstanceHolder {
    public static final ForegroundMonitor INSTANCE = new ForegroundMonitor();
  }

  public static ForegroundMonitor getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * A plain HashSet with no locking, so a listener added twice is kept once.
   */
  private Set<ForegroundListener> listeners;

  /**
   * Weak, so the monitor does not keep a finished activity alive, and a collected referent counts
   * as not in the foreground.
   */
  private Reference<Activity> currentActivity;
  private ForegroundState state;

  private ForegroundHandler handler;

  private ForegroundMonitor() {
    listeners = new HashSet<>();
    state = ForegroundState.NOT_IN_FOREGROUND;
    handler = new ForegroundHandler(Looper.getMainLooper());

  }

  public interface ForegroundListener {
    void onStateChanged(ForegroundState state);
  }

  public enum ForegroundState {
    IN_FOREGROUND,
    NOT_IN_FOREGROUND,
  }

  public boolean isForeground() {
    return state == ForegroundState.IN_FOREGROUND;
  }

  public void addListener(ForegroundListener fgl) {
    listeners.add(fgl);
  }

  public void onActivityResumed(Activity activity) {
    if (currentActivity != null) {
      currentActivity.clear();
    }

    currentActivity = new WeakReference<>(activity);

    updateForegroundState();
  }

  public void onActivityPaused(Activity activity) {
    // Don't drop the reference if it's pointing at a different
    // screen.
    if (currentActivity != null && activity == currentActivity.get()) {
      currentActivity.clear();
      currentActivity = null;
    }

    updateForegroundState();
  }

  private void notifyListeners(ForegroundState state) {
    Logger.log("Notifying subscribers that app just entered state: " + state);

    for (ForegroundListener listener : listeners) {
      listener.onStateChanged(state);
    }
  }

  private void updateForegroundState() {
    ForegroundState initialState = state;

    // Example: resume A, then resume B, then pause A leaves B referenced, so the state stays
    // IN_FOREGROUND and nothing is posted.
    state = (currentActivity != null && currentActivity.get() != null)
      ? ForegroundState.IN_FOREGROUND : ForegroundState.NOT_IN_FOREGROUND;

    if (state != initialState) {
      postStateNotification();
    }
  }

  private void postStateNotification() {
    // If we already posted a notification that wasn't processed yet, ignore this delayed
    // notification.

    if (handler.hasMessages(WHAT_MESSAGE_FOREGROUND_STATE_CHANGED)) {
      Logger.log("Validation Failed: Throwing out app foreground state change notification");
      // Example: a pause posts the 30 second message, and a resume 10 seconds later finds it
      // pending and removes it. No message is sent, so listeners last heard IN_FOREGROUND.
      handler.removeMessages(WHAT_MESSAGE_FOREGROUND_STATE_CHANGED);
    } else if (state == ForegroundState.IN_FOREGROUND) {
      handler.sendEmptyMessage(WHAT_MESSAGE_FOREGROUND_STATE_CHANGED);
    } else {
      handler.sendEmptyMessageDelayed(WHAT_MESSAGE_FOREGROUND_STATE_CHANGED, 30 * 1000);
    }
  }

  private static final int WHAT_MESSAGE_FOREGROUND_STATE_CHANGED = 1;

  private class ForegroundHandler extends Handler {
    private ForegroundHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case WHAT_MESSAGE_FOREGROUND_STATE_CHANGED:
          Logger.log("App just changed foreground state to: " + state);

          // Reads the state at delivery time, not at the time the message was posted.
          notifyListeners(state);
          break;
        default:
          super.handleMessage(msg);
          break;
      }
    }
  }
}
