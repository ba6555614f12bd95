/*
 * Turns throughput samples into a NetworkQuality and notifies listeners only after a lasting
 * change. onSample converts each sample to kbps and smooths it through the geometric EwmaFilter.
 * It then classifies the smoothed value. A class that differs from the current one becomes
 * pending. It is published only once the streak counter reaches 5 and shouldSwitch confirms the
 * value is well outside the current band. The public methods synchronize on the instance, guarding
 * the filter, the streak state and the listener list.
 */
package app.network.monitor;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class NetworkQualityEstimator {

  /**
   * Alpha 0.05 gives a window of about twenty samples before the filter switches to steady-state
   * weighting.
   */
  private final EwmaFilter filter = new EwmaFilter(0.05);

  private volatile boolean changePending = false;

  private int streak;

  private final AtomicReference<NetworkQuality> currentQuality = new AtomicReference<NetworkQuality>(NetworkQuality.UNKNOWN);

  /**
   * Assigned only when a change becomes pending, and read only while changePending is true.
   */
  private AtomicReference<NetworkQuality> pendingQuality;

  private final ArrayList<QualityListener> listeners = new ArrayList<QualityListener>();

  public static NetworkQualityEstimator getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private static class InstanceHolder {
    public static final NetworkQualityEstimator INSTANCE = new NetworkQualityEstimator();
  }

  /**
   * Bands in kbps: for example, 600 falls in [550, 2000) and gives GOOD. The filter's initial -1
   * maps to UNKNOWN.
   */
  private NetworkQuality classify(double bandwidthKbps) {
    if (bandwidthKbps < 0) {
      return NetworkQuality.UNKNOWN;
    } else if (bandwidthKbps < 150) {
      return NetworkQuality.POOR;
    } else if (bandwidthKbps < 550) {
      return NetworkQuality.MODERATE;
    } else if (bandwidthKbps < 2000) {
      return NetworkQuality.GOOD;
    } else {
      return NetworkQuality.EXCELLENT;
    }
  }

  public interface QualityListener {

    void onQualityChanged(NetworkQuality quality);
  }

  public synchronized void addListener(QualityListener listener) {
    listeners.add(listener);
  }

  private void notifyListeners() {

    try {
      NetworkQuality quality = currentQuality.get();
      int count = listeners.size();
      for (int i = 0; i < count; ++i) {
        listeners.get(i).onQualityChanged(quality);
      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  /**
   * Adds hysteresis around the current band [ref, target]: for MODERATE, switching up needs a
   * value above 687.5 and switching down one below 120. POOR can never switch down, since 0 * 0.8
   * is 0. EXCELLENT only switches down below 1600. UNKNOWN always allows a switch.
   */
  private boolean shouldSwitch() {
    if (filter == null) return false;
    try {
      final double target;
      final double ref;
      NetworkQuality current = currentQuality.get();
      switch (current) {
        case POOR:
          ref = 0;
          target = 150;
          break;
        case MODERATE:
          ref = 150;
          target = 550;
          break;
        case GOOD:
          ref = 550;
          target = 2000;
          break;
        case EXCELLENT:
          ref = 2000;
          target = Float.MAX_VALUE;
          break;
        default:
          return true;
      }
      double score = filter.getValue();
      if (score > target) {
        if (score > target * 1.25) {
          return true;
        }
      } else if (score < ref * 0.8) {
        return true;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return false;
  }

  // A new quality is only published after it has persisted for several samples.
  public synchronized void onSample(long bytes, long durationMs) {
    // Bytes per ms times 8 is kilobits per second: 125000 bytes in 1000 ms gives 1000 kbps. A zero
    // duration or a rate under 3 kbps leaves the filter unchanged.
    double kbps = bytes * 1.0 / durationMs * 8;
    if (durationMs == 0 || kbps < 3) return;

    try {
      filter.update(kbps);
      NetworkQuality quality = estimateQuality();
      if (changePending) {
        ++streak;
        if (quality != pendingQuality.get()) {
          changePending = false;
          streak = 1;
        }
        // Trace from a fresh instance with streak 0: the first differing sample sets the pending
        // class. Five more matching samples raise streak to 5, and the switch can happen on that
        // sixth sample. After a switch streak restarts at 1. If shouldSwitch refuses, the change
        // stays pending and is rechecked on each later sample.
        if (streak >= 5 && shouldSwitch()) {
          changePending = false;
          streak = 1;
          currentQuality.set(pendingQuality.get());
          // Listeners run while this instance's lock is held, and each receives the newly set
          // quality.
          notifyListeners();
        }
      } else {
        if (currentQuality.get() != quality) {
          changePending = true;
          pendingQuality = new AtomicReference<NetworkQuality>(quality);
        }
      }
    } catch (Throwable ignored) {
    }
  }

  public synchronized NetworkQuality estimateQuality() {
    if (filter == null) return NetworkQuality.UNKNOWN;
    try {
      return classify(filter.getValue());
    } catch (Throwable e) {
      e.printStackTrace();
      return NetworkQuality.UNKNOWN;
    }
  }

  private NetworkQualityEstimator() {
  }
}
