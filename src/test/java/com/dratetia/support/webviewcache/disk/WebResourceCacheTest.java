/*
 * Stores one page response in a disk cache under a temporary folder and reads it back both whole
 * and as a bare body stream. It then checks that a body whose read fails leaves no entry, that the
 * same key can be written afterwards, and that a closed cache finds nothing.
 */
package com.dratetia.support.webviewcache.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dratetia.support.webviewcache.CacheResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import okio.Buffer;
import okio.Okio;
import okio.Source;
import okio.Timeout;

public class WebResourceCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storesAndReturnsResponsesWithHeadersAndBody() throws Exception {
        WebResourceCache cache = new WebResourceCache(folder.getRoot(), 1, 1 << 20);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Cache-Control", "max-age=60");
        headers.put("X-Id", "7");
        cache.put("page", 200, "OK", "text/html", "utf-8", headers, new Buffer().writeUtf8("<p>hi</p>"));

        CacheResponse response = cache.getResponse("page");
        assertEquals(200, response.getStatusCode());
        assertEquals("OK", response.getReasonPhrase());
        assertEquals("text/html", response.getContentType());
        assertEquals("utf-8", response.getContentEncoding());
        // Map equality compares entries only, so this does not check header order.
        assertEquals(headers, response.getHeaders());
        assertEquals("<p>hi</p>", read(response.getBody()));
        // The body can be read again through a new stream after the first one was consumed and
        // closed.
        assertEquals("<p>hi</p>", read(cache.getBodyStream("page")));
        assertNull(cache.getResponse("missing"));

        // a body that fails midway leaves no entry
        Source failing = new Source() {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                throw new IOException("connection reset");
            }

            @Override
            public Timeout timeout() {
                return Timeout.NONE;
            }

            @Override
            public void close() {
            }
        };
        // The first read of this source throws, so copying the body fails before any byte arrives;
        // a null content encoding is passed here.
        cache.put("broken", 200, "OK", "text/html", null, headers, Okio.buffer(failing));
        assertNull(cache.getResponse("broken"));
        // and the key can be stored again
        cache.put("broken", 200, "OK", "text/html", null, headers, new Buffer().writeUtf8("again"));
        assertEquals("again", read(cache.getResponse("broken").getBody()));
        cache.close();
        // After close, even a key that was stored returns null.
        assertNull(cache.getResponse("page"));
    }

    /**
     * Try-with-resources closes each body stream once it has been read, so no stream is left open.
     */
    private static String read(InputStream body) throws IOException {
        try (InputStream in = body) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
