/*
 * Checks WatchDogHandler's rescheduling of timeout checks on its own looper, with time advanced by
 * Robolectric's shadow looper. A checker first runs after the delay passed to scheduleCheck. Each
 * value getNextDelay returns becomes the delay before the next call, until it returns 0. The
 * second test shows that stopWatching drops a check that has not yet run.
 */
package com.ss.android.socialbase.downloader.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatchDogHandlerTest {

    @Test
    public void runsChecksUntilADelayOfZero() {
        final AtomicInteger calls = new AtomicInteger();
        WatchDogHandler watchDog = new WatchDogHandler();
        // The handler runs on the looper that WatchDogHandler exposes statically, so advancing
        // that looper's shadow is what moves time for it.
        ShadowLooper looper = shadowOf(WatchDogHandler.getLooper());
        watchDog.scheduleCheck(new WatchDogHandler.TimeoutChecker() {
            @Override
            public long getNextDelay() {
                // checks again 200 ms later, twice, then stops
                return calls.incrementAndGet() < 3 ? 200 : 0;
            }
        }, 100);

        // Trace: the first call comes at 100 ms and the second and third at 300 and 500 ms. The
        // third returns 0, so nothing runs during the following second.
        looper.idleFor(Duration.ofMillis(50));
        assertEquals(0, calls.get());
        looper.idleFor(Duration.ofMillis(50));
        assertEquals(1, calls.get());
        looper.idleFor(Duration.ofMillis(200));
        assertEquals(2, calls.get());
        looper.idleFor(Duration.ofMillis(200));
        assertEquals(3, calls.get());
        looper.idleFor(Duration.ofMillis(1000));
        assertEquals(3, calls.get());
    }

    @Test
    public void stopWatchingDropsPendingChecks() {
        final AtomicInteger calls = new AtomicInteger();
        WatchDogHandler watchDog = new WatchDogHandler();
        watchDog.scheduleCheck(new WatchDogHandler.TimeoutChecker() {
            @Override
            public long getNextDelay() {
                calls.incrementAndGet();
                return 100;
            }
        }, 100);
        // Stopping right after scheduling means the check due at 100 ms never runs, even after 500
        // ms of idling.
        watchDog.stopWatching();
        shadowOf(WatchDogHandler.getLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, calls.get());
    }
}
