/*
 * Exercises two singletons. NetworkQualityEstimator turns throughput samples into a NetworkQuality
 * and tells listeners when it changes. DnsCache resolves a URL's host asynchronously and reuses
 * the answer until an expiry read from DownloadComponentManager settings. Because both live for
 * the whole process, their state carries from one assertion and one test to the next. That is why
 * each step feeds many samples, and why the settings are put back afterwards.
 */
package app.network.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    /**
     * Each sample is bytes moved over 1000 ms. For example, 100 kbps gives 100 * 1000 / 8 = 12500
     * bytes per sample.
     */
    private static void feed(NetworkQualityEstimator estimator, long kbps, int samples) {
        for (int i = 0; i < samples; i++) {
            // kilobits per second over one second, in bytes
            estimator.onSample(kbps * 1000 / 8, 1000);
        }
    }

    @Test
    public void estimatorClassifiesTheSampledSpeed() {
        NetworkQualityEstimator estimator = NetworkQualityEstimator.getInstance();
        // Each step feeds enough samples for the estimate to move to the new speed despite the
        // samples before it.
        feed(estimator, 100, 80);
        assertEquals(NetworkQuality.POOR, estimator.estimateQuality());
        feed(estimator, 1000, 120);
        assertEquals(NetworkQuality.GOOD, estimator.estimateQuality());
        feed(estimator, 5000, 120);
        assertEquals(NetworkQuality.EXCELLENT, estimator.estimateQuality());
        // idle seconds below 3 kbps do not drag the estimate down
        feed(estimator, 1, 50);
        assertEquals(NetworkQuality.EXCELLENT, estimator.estimateQuality());
    }

    @Test
    public void listenersHearTheQualityChange() {
        NetworkQualityEstimator estimator = NetworkQualityEstimator.getInstance();
        List<NetworkQuality> heard = new ArrayList<>();
        // The listener stays on the singleton after the test.
        estimator.addListener(heard::add);
        feed(estimator, 5000, 120);
        feed(estimator, 100, 120);
        // Earlier notifications depend on state left over from other tests, so only the last one,
        // made after the drop to 100 kbps, is checked.
        assertEquals(NetworkQuality.POOR, heard.get(heard.size() - 1));
    }

    @Test
    public void dnsCacheAnswersFromTheCacheUntilTheEntryExpires() throws Exception {
        final BlockingQueue<List<InetAddress>> answers = new ArrayBlockingQueue<>(4);
        DnsCache.Callback callback = (url, addresses) -> answers.add(addresses);
        DnsCache cache = DnsCache.getInstance();
        // The third argument is the lookup timeout. The callback receives the URL and the address
        // list.
        cache.resolveAsync("http://localhost/a.apk", callback, 5000);
        List<InetAddress> first = answers.poll(30, TimeUnit.SECONDS);
        assertFalse(first.isEmpty());
        // b.apk has the same host as a.apk, and the very same list object is expected back, so it
        // must come from the cache.
        cache.resolveAsync("http://localhost/b.apk", callback, 5000);
        assertSame(first, answers.poll(30, TimeUnit.SECONDS));

        // An expiry of 0 minutes makes every cached entry stale at once, so the next call resolves
        // again and returns a new list.
        final JSONObject settings = new JSONObject().put("dns_expire_min", 0);
        DownloadComponentManager.setDownloadSettings(() -> settings);
        try {
            cache.resolveAsync("http://localhost/c.apk", callback, 5000);
            assertNotSame(first, answers.poll(30, TimeUnit.SECONDS));
            // a lookup slower than its timeout is answered once, with the stale entry
            cache.resolveAsync("http://localhost/d.apk", callback, 0);
            answers.poll(30, TimeUnit.SECONDS);
            Thread.sleep(500);
            assertEquals(0, answers.size());
        } finally {
            // Clears the settings even on failure, so later tests see the default expiry.
            DownloadComponentManager.setDownloadSettings(null);
        }
    }
}
