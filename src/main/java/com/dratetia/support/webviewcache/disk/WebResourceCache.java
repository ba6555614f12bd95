/*
 * Stores HTTP responses on disk in a DiskLruCache where each key holds two entries. Index 0 holds
 * line-based metadata: status, reason, content type, encoding, header count, then header lines.
 * Index 1 holds the raw body. put writes both entries and commits them, or aborts and removes the
 * key on failure; getResponse parses the metadata back into a CacheResponse with an open body
 * stream, and getBodyStream returns only the body. Each method returns null or does nothing when
 * the cache failed to open or is closed, and errors are swallowed rather than thrown.
 */
package com.dratetia.support.webviewcache.disk;

import com.dratetia.support.webviewcache.CacheResponse;
import com.dratetia.support.webviewcache.HeaderConverter;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.Objects;

import okhttp3.Headers;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public final class WebResourceCache {
    private final File directory;
    private final int appVersion;
    private final long maxSize;
    /**
     * Entry slot of the metadata; getResponse reads it with the same line order put writes, so
     * both must change together.
     */
    private final int metadataIndex;
    private final int bodyIndex;
    private final int entryCount;

    /**
     * Stays null when open fails, which is why every method checks it before use.
     */
    private DiskLruCache diskLruCache;

    public WebResourceCache(File dir, int version, long size) {
        metadataIndex = 0;
        bodyIndex = 1;
        entryCount = 2;
        Objects.requireNonNull(dir, "dir");
        directory = dir;
        appVersion = version;
        maxSize = size;
        try {
            // A failure to open is swallowed, so the object then acts as a disabled cache instead
            // of failing construction.
            diskLruCache = DiskLruCache.open(dir, version, entryCount, size);
        } catch (Throwable ignored) {
        }
    }

    public final void put(String key, int statusCode, String reasonPhrase, String contentType, String contentEncoding, Map<String, String> responseHeaders, BufferedSource httpBodySource) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(responseHeaders, "responseHeaders");
        Objects.requireNonNull(httpBodySource, "httpBodySource");
        if (diskLruCache == null || diskLruCache.isClosed()) {
            return;
        }
        DiskLruCache.Editor editor = null;
        BufferedSink metadataBufferedSink = null;
        BufferedSink bodyBufferedSink = null;
        try {
            // edit returns null while another edit of the same key is open; the exception that
            // follows lands in the catch below.
            editor = diskLruCache.edit(key);
            // Metadata entry: status code, reason phrase, content type, encoding,
            // header count, then one "name: value" line per header.
            metadataBufferedSink = Okio.buffer(Okio.sink(editor.newOutputStream(metadataIndex)));
            // Byte 10 is a newline, so each field is one line that readUtf8LineStrict reads back;
            // null strings become empty lines and are read back as "" rather than null.
            metadataBufferedSink.writeUtf8(String.valueOf(statusCode)).writeByte(10);
            metadataBufferedSink.writeUtf8(reasonPhrase != null ? reasonPhrase : "").writeByte(10);
            metadataBufferedSink.writeUtf8(contentType != null ? contentType : "").writeByte(10);
            metadataBufferedSink.writeUtf8(contentEncoding != null ? contentEncoding : "").writeByte(10);
            // The count tells getResponse how many header lines to read before stopping.
            metadataBufferedSink.writeDecimalLong(responseHeaders.size()).writeByte(10);
            for (Map.Entry<String, String> responseHeader : responseHeaders.entrySet()) {
                String headerName = responseHeader.getKey();
                String headerValue = responseHeader.getValue();
                // The "name: value" form is the one Headers.Builder.add(line) parses when the
                // entry is read.
                metadataBufferedSink.writeUtf8(headerName).writeUtf8(": ").writeUtf8(headerValue).writeByte(10);
            }
            metadataBufferedSink.flush();
            metadataBufferedSink.close();
            bodyBufferedSink = Okio.buffer(Okio.sink(editor.newOutputStream(bodyIndex)));
            // Drains the whole source into the body entry; the source itself is not closed here.
            bodyBufferedSink.writeAll(httpBodySource);
            bodyBufferedSink.flush();
            bodyBufferedSink.close();
            // Only after commit do readers see the new metadata and body; until then get returns
            // the previous value or null.
            editor.commit();
        } catch (Throwable failure) {
            // On any failure during the write, the sinks are closed, the edit is aborted and the
            // partial entry is removed so a later read does not see a half-written response.
            // Errors from that removal are also swallowed.
            try {
                if (metadataBufferedSink != null) metadataBufferedSink.close();
                if (bodyBufferedSink != null) bodyBufferedSink.close();
                if (editor != null) editor.abortUnlessCommitted();
                diskLruCache.remove(key);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Returns early when the cache is missing or already closed, so repeated calls are harmless.
     */
    public final void close() {
        if (diskLruCache == null || diskLruCache.isClosed()) {
            return;
        }
        try {
            diskLruCache.close();
        } catch (Throwable ignored) {
        }
    }

    public final BufferedInputStream getBodyStream(String key) {
        Objects.requireNonNull(key, "key");
        try {
            if (diskLruCache == null || diskLruCache.isClosed()) {
                return null;
            }
            DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
            if (snapshot != null) {
                // Only the body is handed on: the metadata stream is closed here.
                snapshot.getInputStream(metadataIndex).close();
                InputStream bodyInputStream = snapshot.getInputStream(bodyIndex);
                if (bodyInputStream != null) {
                    // The returned stream reads from the snapshot's file, so the caller owns it
                    // and must close it.
                    return new BufferedInputStream(bodyInputStream);
                }
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public final CacheResponse getResponse(String key) {
        Objects.requireNonNull(key, "key");
        CacheResponse response = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            if (diskLruCache == null || diskLruCache.isClosed()) {
                return null;
            }
            snapshot = diskLruCache.get(key);
            if (snapshot != null) {
                BufferedSource metaDataBufferedSource = Okio.buffer(Okio.source(snapshot.getInputStream(metadataIndex)));
                String responseCode = metaDataBufferedSource.readUtf8LineStrict();
                String responseMessage = metaDataBufferedSource.readUtf8LineStrict();
                String contentType = metaDataBufferedSource.readUtf8LineStrict();
                String contentEncoding = metaDataBufferedSource.readUtf8LineStrict();
                // A count that is not a number throws, and the catch turns the whole lookup into
                // null.
                long headersSize = Long.parseLong(metaDataBufferedSource.readUtf8LineStrict());
                Headers.Builder responseHeadersBuilder = new Headers.Builder();
                // Reads exactly the stored count of lines; with a count of 2, two lines such as
                // "Cache-Control: max-age=60" are added, and empty lines are skipped.
                for (int i = 0; i < headersSize; i++) {
                    String line = metaDataBufferedSource.readUtf8LineStrict();
                    if (line.length() > 0) {
                        responseHeadersBuilder.add(line);
                    }
                }
                Map<String, String> responseHeaders = HeaderConverter.INSTANCE.convert(responseHeadersBuilder.build());
                metaDataBufferedSource.close();
                InputStream bodyInputStream = snapshot.getInputStream(bodyIndex);
                if (bodyInputStream != null) {
                    // The body stream is handed to the response still open, so the snapshot is
                    // deliberately left unclosed on success.
                    response = new CacheResponse(Integer.parseInt(responseCode), responseMessage, contentType, contentEncoding, new BufferedInputStream(bodyInputStream), responseHeaders, false);
                }
            }
            // Stays null when the key is absent or the body stream is missing.
            return response;
        } catch (Throwable ignored) {
            // Only the failure path closes the snapshot, releasing its file streams since no
            // response will own them.
            if (snapshot != null) {
                snapshot.close();
            }
            return null;
        }
    }
}
