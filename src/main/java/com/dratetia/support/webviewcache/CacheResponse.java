/*
 * Immutable holder of one cached web response: status code and reason phrase (for example 200 and
 * "OK"), content type, encoding, headers and a body stream.
 */
package com.dratetia.support.webviewcache;

import java.io.InputStream;
import java.util.Map;

/**
 * A cached web response: status line, content type and encoding, headers and body.
 */
public final class CacheResponse {
    private final int statusCode;
    private final String reasonPhrase;
    private final String contentType;
    private final String contentEncoding;
    private final InputStream body;
    private final Map<String, String> headers;
    private final boolean fromMemory;

    /**
     * Each value is stored exactly as passed. The headers map is not copied, and the body stream
     * is not read here, so the stream is consumed by whichever caller reads it first.
     */
    public CacheResponse(int statusCode, String reasonPhrase, String contentType, String contentEncoding,
            InputStream body, Map<String, String> headers, boolean fromMemory) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.contentType = contentType;
        this.contentEncoding = contentEncoding;
        this.body = body;
        this.headers = headers;
        this.fromMemory = fromMemory;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    /** The body; whoever reads it closes it. */
    public InputStream getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
