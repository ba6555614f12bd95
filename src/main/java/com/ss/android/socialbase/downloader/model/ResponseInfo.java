/*
 * Wraps an HTTP response and reads download facts from its status code and headers through helper
 * calls. The URL and status code are captured once at construction, and header lookups run on
 * every call. Content length and total length are parsed lazily and kept in fields. getTotalLength
 * depends on isChunked, which in one mode depends on getContentLength, so the first total-length
 * call can trigger both.
 */
package com.ss.android.socialbase.downloader.model;

import downloader.ipc.adapter.DownloadFileUtils;
import downloader.ipc.adapter.FlagChecker;
import app.network.monitor.HttpConnection;

import android.text.TextUtils;

import java.io.IOException;

public class ResponseInfo {

    public final String url;

    public final int responseCode;

    public final HttpConnection response;

    /**
     * Kept after the first positive parse. A value of zero or below counts as not yet known, so it
     * is parsed again on every call until a positive value appears.
     */
    private long contentLength;

    /**
     * -1 marks a chunked response. Because the cache test is <= 0, that -1 is recomputed on every
     * call.
     */
    private long totalLength;

    public ResponseInfo(String url, HttpConnection response) throws IOException {
        this.url = url;
        // getResponseCode can throw IOException, which leaves the constructor before the response
        // is stored.
        this.responseCode = response.getResponseCode();
        this.response = response;
    }

    public boolean isChunked() {
        // When this flag check is true, the transfer-encoding check decides. Otherwise a response
        // counts as chunked when its parsed content length is judged unknown.
        if (FlagChecker.isEnabled(8)) {
            return DownloadFileUtils.isChunkedEncoding(this.response);
        }
        return DownloadFileUtils.isUnknownLength(this.getContentLength());
    }

    public boolean isSuccessful() {
        return DownloadFileUtils.isSuccessfulCode(this.responseCode);
    }

    public boolean supportsRanges() {
        return DownloadFileUtils.isRangeSupported(this.responseCode,
                this.response.getHeader("Accept-Ranges"));
    }

    public String getEtag() {
        return this.response.getHeader("Etag");
    }

    public String getContentType() {
        return this.response.getHeader("Content-Type");
    }

    public String getLastModified() {
        String lastModified = DownloadFileUtils.getHeaderValue(
                this.response, "last-modified");
        // Tries the lower-case header name first, and falls back to the capitalised name when that
        // lookup gives null or empty.
        if (TextUtils.isEmpty(lastModified)) {
            lastModified = DownloadFileUtils.getHeaderValue(
                    this.response, "Last-Modified");
        }
        return lastModified;
    }

    public String getContentRange() {
        return DownloadFileUtils.getHeaderValue(
                this.response, "Content-Range");
    }

    public String getCacheControl() {
        return DownloadFileUtils.getHeaderValue(
                this.response, "Cache-Control");
    }

    public long getContentLength() {
        if (this.contentLength <= 0) {
            this.contentLength = DownloadFileUtils.parseContentLength(this.response);
        }
        return this.contentLength;
    }

    public long getTotalLength() {
        if (this.totalLength <= 0) {
            // Only a non-chunked response with a non-empty Content-Range gets a parsed total.
            // Otherwise totalLength keeps its earlier value, which is 0 on the first call.
            if (!this.isChunked()) {
                String contentRange = this.getContentRange();
                if (!TextUtils.isEmpty(contentRange)) {
                    this.totalLength = DownloadFileUtils.parseTotalLength(contentRange);
                }
            } else {
                this.totalLength = -1L;
            }
        }
        return this.totalLength;
    }

    public long getMaxAge() {
        return DownloadFileUtils.parseMaxAge(this.getCacheControl());
    }
}
