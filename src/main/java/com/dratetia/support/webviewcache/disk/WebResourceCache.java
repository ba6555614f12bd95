package com.dratetia.support.webviewcache.disk;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import com.dratetia.support.webviewcache.CacheResponse;
import com.dratetia.support.webviewcache.HeaderConverter;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Headers;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Disk cache for web responses; each key stores two streams: metadata at index 0 and raw body at
 * index 1. Every public method swallows failures, so callers see a miss or a no-op rather than an
 * exception.
 */
public final class WebResourceCache {
    private final File directory;
    private final int appVersion;
    private final long maxSize;
    private final int metadataIndex;
    private final int bodyIndex;
    private final int entryCount;

    private DiskLruCache diskLruCache;

    public WebResourceCache(File dir, int version, long size) {
        metadataIndex = 0;
        bodyIndex = 1;
        entryCount = 2;
        Intrinsics.checkNotNullParameter(dir, "dir");
        directory = dir;
        appVersion = version;
        maxSize = size;
        try {
            Result.Companion companion = Result.Companion;
            // The value count passed here must match the two indices above; a cache opened with a
            // different count or app version will not reuse existing entries. If open throws, the
            // field stays null and every method treats the cache as absent.
            DiskLruCache diskLruCache = DiskLruCache.open(dir, version, 2, size);
            Intrinsics.checkNotNullExpressionValue(diskLruCache, "DiskLruCache.open(dir, v…, ENTRY_COUNT, cacheSize)");
            WebResourceCache.this.diskLruCache = diskLruCache;
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            ResultKt.createFailure(th);
        }
    }

    public final void put(String key, int statusCode, String reasonPhrase, String contentType, String contentEncoding, Map<String, String> responseHeaders, BufferedSource httpBodySource) {
        Object success;
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(responseHeaders, "responseHeaders");
        Intrinsics.checkNotNullParameter(httpBodySource, "httpBodySource");
        if (diskLruCache != null) {
            DiskLruCache diskLruCache = this.diskLruCache;
            if (diskLruCache == null) {
                Intrinsics.throwUninitializedPropertyAccessException("diskLruCache");
                throw null;
            } else if (!(true ^ diskLruCache.isClosed())) {
                return;
            } else {
                DiskLruCache.Editor editor = null;
                BufferedSink metadataBufferedSink = null;
                BufferedSink bodyBufferedSink = null;
                try {
                    Result.Companion companion = Result.Companion;
                    DiskLruCache diskLruCache2 = this.diskLruCache;
                    if (diskLruCache2 != null) {
                        // Both sinks must be written before commit; committing with only the
                        // metadata written would leave an entry the reader cannot fully use.
                        editor = diskLruCache2.edit(key);
                        // Metadata entry: status code, reason phrase, content type, encoding,
                        // header count, then one "name: value" line per header.
                        metadataBufferedSink = Okio.buffer(Okio.sink(editor.newOutputStream(metadataIndex)));
                        metadataBufferedSink.writeUtf8(String.valueOf(statusCode)).writeByte(10);
                        // Null strings are stored as empty lines, so a reader gets "" back where
                        // null was passed; the line count per field stays fixed at one.
                        metadataBufferedSink.writeUtf8(reasonPhrase != null ? reasonPhrase : "").writeByte(10);
                        metadataBufferedSink.writeUtf8(contentType != null ? contentType : "").writeByte(10);
                        metadataBufferedSink.writeUtf8(contentEncoding != null ? contentEncoding : "").writeByte(10);
                        // The count line tells the reader how many header lines follow. A header
                        // value containing a newline would split into extra lines and shift
                        // everything read after it.
                        metadataBufferedSink.writeDecimalLong((long) responseHeaders.size()).writeByte(10);
                        for (Map.Entry<String, String> responseHeader : responseHeaders.entrySet()) {
                            String key2 = responseHeader.getKey();
                            String headerValue = responseHeader.getValue();
                            metadataBufferedSink.writeUtf8(key2).writeUtf8(": ").writeUtf8(headerValue).writeByte(10);
                        }
                        metadataBufferedSink.flush();
                        metadataBufferedSink.close();
                        bodyBufferedSink = Okio.buffer(Okio.sink(editor.newOutputStream(bodyIndex)));
                        // Drains the whole source into the body stream; the caller's source is
                        // consumed by this call.
                        bodyBufferedSink.writeAll(httpBodySource);
                        bodyBufferedSink.flush();
                        bodyBufferedSink.close();
                        editor.commit();
                        success = Unit.INSTANCE;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("diskLruCache");
                        throw null;
                    }
                } catch (Throwable th) {
                    Result.Companion companion2 = Result.Companion;
                    success = ResultKt.createFailure(th);
                }
                // On any failure during the write, the sinks are closed, the edit is aborted and the
                // partial entry is removed so a later read does not see a half-written response.
                // Errors from that removal are also swallowed.
                Throwable exceptionOrNull = success instanceof Result.Failure ? ((Result.Failure) success).exception : null;
                if (exceptionOrNull == null) {
                    return;
                }
                try {
                    Result.Companion companion3 = Result.Companion;
                    DiskLruCache diskLruCache3 = this.diskLruCache;
                    if (diskLruCache3 != null) {
                        if (metadataBufferedSink != null) metadataBufferedSink.close();
                        if (bodyBufferedSink != null) bodyBufferedSink.close();
                        if (editor != null) editor.abortUnlessCommitted();
                        diskLruCache3.remove(key);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("diskLruCache");
                        throw null;
                    }
                } catch (Throwable th2) {
                    Result.Companion companion4 = Result.Companion;
                    ResultKt.createFailure(th2);
                }
            }
        }
    }

    public final void close() {
        Object success;
        if (diskLruCache != null) {
            DiskLruCache diskLruCache = this.diskLruCache;
            if (diskLruCache == null) {
                Intrinsics.throwUninitializedPropertyAccessException("diskLruCache");
                throw null;
            } else if (!(true ^ diskLruCache.isClosed())) {
                return;
            } else {
                try {
                    Result.Companion companion = Result.Companion;
                    DiskLruCache diskLruCache2 = this.diskLruCache;
                    if (diskLruCache2 != null) {
                        diskLruCache2.close();
                        success = Unit.INSTANCE;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("diskLruCache");
                        throw null;
                    }
                } catch (Throwable th) {
                    Result.Companion companion2 = Result.Companion;
                    ResultKt.createFailure(th);
                }
            }
        }
    }

    /**
     * Returns only the body stream of a cached entry, or null when the cache is absent, closed,
     * the key is missing, or any read error occurs.
     */
    public final BufferedInputStream getBodyStream(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        try {
            Result.Companion companion = Result.Companion;
            if (diskLruCache != null) {
                DiskLruCache diskLruCache = this.diskLruCache;
                if (diskLruCache == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("diskLruCache");
                    throw null;
                } else if (!(true ^ diskLruCache.isClosed())) {
                    return null;
                } else {
                    DiskLruCache diskLruCache2 = this.diskLruCache;
                    if (diskLruCache2 != null) {
                        DiskLruCache.Snapshot snapshot = diskLruCache2.get(key);
                        if (snapshot != null) {
                            // Only the body is handed on: the metadata stream is closed here.
                            snapshot.getInputStream(metadataIndex).close();
                            InputStream bodyInputStream = snapshot.getInputStream(bodyIndex);
                            if (bodyInputStream != null) {
                                return new BufferedInputStream(bodyInputStream);
                            }
                        }
                        return null;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("diskLruCache");
                        throw null;
                    }
                }
            }
            return null;
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            ResultKt.createFailure(th);
            return null;
        }
    }

    /**
     * Rebuilds a response from the two streams. Null means a miss for any reason, including a
     * corrupt metadata entry.
     */
    public final CacheResponse getResponse(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        Object success = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            Result.Companion companion = Result.Companion;
            if (diskLruCache != null) {
                DiskLruCache diskLruCache = this.diskLruCache;
                if (diskLruCache == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("diskLruCache");
                    throw null;
                } else if (!(true ^ diskLruCache.isClosed())) {
                    return null;
                } else {
                    DiskLruCache diskLruCache2 = this.diskLruCache;
                    if (diskLruCache2 != null) {
                        snapshot = diskLruCache2.get(key);
                        if (snapshot != null) {
                            BufferedSource metaDataBufferedSource = Okio.buffer(Okio.source(snapshot.getInputStream(metadataIndex)));
                            // Fields are read in the exact order put writes them; changing the
                            // layout in one method requires the same change in the other. A
                            // missing line makes the strict read throw, which the outer catch
                            // turns into null.
                            String responseCode = metaDataBufferedSource.readUtf8LineStrict();
                            String responseMessage = metaDataBufferedSource.readUtf8LineStrict();
                            String contentType = metaDataBufferedSource.readUtf8LineStrict();
                            String contentEncoding = metaDataBufferedSource.readUtf8LineStrict();
                            // Reads the header count written on its own line. For example, a value
                            // of 3 means the next three lines are header lines.
                            long headersSize = Long.parseLong(metaDataBufferedSource.readUtf8LineStrict());
                            Headers.Builder responseHeadersBuilder = new Headers.Builder();
                            int i = 0;
                            while (((long) i) < headersSize) {
                                int i2 = i + 1;
                                String line = metaDataBufferedSource.readUtf8LineStrict();
                                Intrinsics.checkNotNullExpressionValue(line, "line");
                                // Empty lines are skipped instead of passed to the header builder,
                                // though they still count toward headersSize.
                                if (line.length() > 0) {
                                    // Each line is in "name: value" form as written by put, which
                                    // is the form the builder's single-string add expects.
                                    responseHeadersBuilder.add(line);
                                }
                                i = i2;
                            }
                            HeaderConverter headerConverter = HeaderConverter.INSTANCE;
                            Headers build = responseHeadersBuilder.build();
                            Intrinsics.checkNotNullExpressionValue(build, "responseHeadersBuilder.build()");
                            Map<String, String> responseHeaders = headerConverter.convert(build);
                            metaDataBufferedSource.close();
                            InputStream bodyInputStream = snapshot.getInputStream(bodyIndex);
                            if (bodyInputStream != null) {
                                // A non-numeric status line makes parseInt throw, and the catch
                                // returns null instead of a partial response.
                                success = new CacheResponse(Integer.parseInt(responseCode), responseMessage, contentType, contentEncoding, new BufferedInputStream(bodyInputStream), responseHeaders, false);
                            }
                        }
                        if (success == null) {
                            return null;
                        }
                        return (CacheResponse) success;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("diskLruCache");
                        throw null;
                    }
                }
            }
            return null;
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            ResultKt.createFailure(th);
            if (snapshot != null) {
                snapshot.close();
            }
            return null;
        }
    }
}
