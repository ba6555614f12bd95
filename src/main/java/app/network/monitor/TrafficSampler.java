/*
 * Measures received bandwidth once a second and feeds it to NetworkQualityEstimator. startSampling
 * and stopSampling are reference counted. The first start begins a message loop on the
 * WatchDogHandler looper that reposts itself, and the last stop cancels the loop and resets the
 * baseline. Each tick picks a receive counter: total minus mobile on Wi-Fi, otherwise mobile. It
 * then reports the byte difference and the uptime elapsed since the previous tick. The baseline
 * fields are static and shared through the single getInstance object.
 */
package app.network.monitor;

import sdk.download.core.base.common.log.DownloadLogger;
import downloader.ipc.adapter.DownloadFileUtils;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.handler.WatchDogHandler;

import java.util.concurrent.atomic.AtomicInteger;

public class TrafficSampler {
    private static final String TAG = "TrafficSampler";

    private final NetworkQualityEstimator estimator = NetworkQualityEstimator.getInstance();

    /**
     * Rewritten on every tick by refreshUseTotalTraffic, from the current Wi-Fi state.
     */
    public volatile static boolean useTotalTraffic;

    /**
     * Uptime of the previous tick in ms, which starts the next sample interval.
     */
    private long lastSampleTime;

    /**
     * -1 means no baseline yet, so the first tick after a start or reset only records the counter.
     */
    private static long lastRxBytes = -1;

    /** The counter lastRxBytes was read from: true for the non-mobile one. */
    private static boolean lastUseTotalTraffic;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile TrafficSampler instance = null;

    /**
     * Counts outstanding startSampling calls that have no matching stop yet.
     */
    private final AtomicInteger samplingCounter = new AtomicInteger();

    private final SampleHandler handler = new SampleHandler(WatchDogHandler.getLooper());


    private class SampleHandler extends Handler {
        public SampleHandler(Looper looper) {
            super(looper);
        }

        /**
         * Posts message 1 at once; handleMessage then samples and reposts it every 1000 ms until
         * stop removes it.
         */
        public void start() {
            sendEmptyMessage(1);
        }

        public void stop() {
            removeMessages(1);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                sample();
                sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    private TrafficSampler() {
    }

    public static TrafficSampler getInstance() {
        if (instance == null) {
            synchronized (TrafficSampler.class) {
                if (instance == null) {
                    instance = new TrafficSampler();
                }
            }
        }
        return instance;
    }

    public static long getNonMobileRxBytes() {
        return TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes();
    }

    public static void refreshUseTotalTraffic() {
        useTotalTraffic = DownloadFileUtils.isWifi(DownloadComponentManager.getAppContext());
    }

    /**
     * Only the 0 to 1 transition starts the loop, so nested callers share one sampling loop.
     */
    public void startSampling() {
        try {
            DownloadLogger.log(TAG, "startSampling: mSamplingCounter = " + samplingCounter);
            int counter = samplingCounter.getAndIncrement();
            if (counter == 0) {
                handler.start();
                lastSampleTime = SystemClock.uptimeMillis();
            }
        } catch (Throwable ignored) {
        }
    }

    public void stopSampling() {
        try {
            DownloadLogger.log(TAG, "stopSampling: mSamplingCounter = " + samplingCounter);
            // Only the call that brings the count back to 0 stops the loop and resets.
            int counter = samplingCounter.decrementAndGet();
            if (counter == 0) {
                handler.stop();
                reset();
            }
        } catch (Throwable ignored) {
        }
    }

    protected void sample() {
        try {
            refreshUseTotalTraffic();
            boolean totalTraffic = useTotalTraffic;
            long currentRxBytes;
            // The counter source is re-chosen each tick; after a network switch the difference
            // would mix the two counters, so that tick feeds no sample.
            if (totalTraffic) {
                currentRxBytes = getNonMobileRxBytes();
            } else {
                currentRxBytes = TrafficStats.getMobileRxBytes();
            }
            long rxBytesDiff = currentRxBytes - lastRxBytes;
            // The difference is used only once a baseline exists from an earlier tick.
            if (lastRxBytes >= 0) {
                synchronized (this) {
                    long nowTimeMs = SystemClock.uptimeMillis();
                    if (totalTraffic == lastUseTotalTraffic) {
                        // For example, 250000 bytes over 1000 ms reaches the estimator as 2000
                        // kbps, which is EXCELLENT.
                        estimator.onSample(rxBytesDiff, nowTimeMs - lastSampleTime);
                    }
                    // Advanced even when the sample is skipped, so the next interval starts at
                    // this tick.
                    lastSampleTime = nowTimeMs;
                }
            }
            lastRxBytes = currentRxBytes;
            lastUseTotalTraffic = totalTraffic;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The final sample captures traffic up to the stop, and clearing the baseline keeps the next
     * start from measuring across the idle gap.
     */
    protected void reset() {
        sample();
        lastRxBytes = -1;
    }
}
