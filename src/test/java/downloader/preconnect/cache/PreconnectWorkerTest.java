/*
 * Robolectric tests of PreconnectWorker.preconnect against a local AppTestServer. The worker sends
 * a single HEAD request and hands the response headers to a callback, which the test waits for on
 * a latch. It also leaves the connection in PreconnectCache for one later take. When the server
 * has been stopped, the callback gets null instead of headers.
 */
package downloader.preconnect.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ss.android.socialbase.appdownloader.AppTestServer;
import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import downloader.ipc.adapter.DownloadFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreconnectWorkerTest {

    @Test
    public void preconnectCachesTheHeadAnswer() throws Exception {
        // The server is built with 5000, which its HEAD answer reports as Content-Length.
        AppTestServer server = new AppTestServer(5000);
        try {
            String url = server.url("pre.apk");
            // The callback stores its headers through an AtomicReference and counts down the
            // latch, so the test thread sees them once await returns.
            AtomicReference<Map<String, String>> headers = new AtomicReference<>();
            CountDownLatch done = new CountDownLatch(1);
            PreconnectWorker.preconnect(url, answer -> {
                headers.set(answer);
                done.countDown();
            });
            assertTrue(done.await(30, TimeUnit.SECONDS));
            assertEquals("5000", headers.get().get("Content-Length"));
            assertEquals("bytes", headers.get().get("Accept-Ranges"));
            // Only one request reached the server, and it was a HEAD, so no body was fetched.
            assertEquals(Collections.singletonList("HEAD"), server.methods);

            // Built from null and zero arguments; these are the headers the cached connection is
            // taken with below.
            List<HttpHeader> requestHeaders = DownloadFileUtils.buildRequestHeaders(null, null, 0, 0);
            assertTrue(PreconnectCache.getInstance().hasConnection(url));
            // Taking the connection removes it from the cache, so hasConnection turns false and a
            // second take gives null.
            PreconnectConnection cached = PreconnectCache.getInstance().takeConnection(url, requestHeaders);
            assertNotNull(cached);
            assertEquals("\"apk1\"", cached.getHeader("Etag"));
            assertFalse(PreconnectCache.getInstance().hasConnection(url));
            assertNull(PreconnectCache.getInstance().takeConnection(url, requestHeaders));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedPreconnectReportsNoHeaders() throws Exception {
        // The server is stopped before the call, so the preconnect cannot reach it.
        AppTestServer server = new AppTestServer(10);
        String url = server.url("gone.apk");
        server.stop();
        // Starts non-null so the final assertNull proves the callback really handed over null.
        AtomicReference<Map<String, String>> headers = new AtomicReference<>(Collections.emptyMap());
        CountDownLatch done = new CountDownLatch(1);
        PreconnectWorker.preconnect(url, answer -> {
            headers.set(answer);
            done.countDown();
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertNull(headers.get());
    }
}
