/*
 * Writes the chunks of one DownloadSegment into the download's file through a BufferedFileWriter
 * positioned at the segment's write offset, and advances the segment by each chunk's byte count.
 * Producers hand chunks to getSink, which tags them with this object as owner and passes them on
 * to the writer queue, so the writer loop later calls accept here.
 */
package com.ss.android.socialbase.downloader.writer;

import androidx.annotation.NonNull;

import app.download.settings.AppSettings;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.BufferedFileWriter;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import downloader.ipc.adapter.DownloadFileUtils;

import java.io.IOException;

/**
 * Description: SegmentSink
 * 文件段数据接收器
 */

class SegmentSink implements ChunkSink {

    private final BufferedFileWriter writer;
    private final DownloadSegment segment;
    private final ChunkSink sink;

    public SegmentSink(DownloadInfo info, ChunkQueue writerQueue, DownloadSegment segment) throws BaseException {
        this.segment = segment;
        this.writer = createWriter(info, segment);
        this.sink = new ChainedChunkSink(writerQueue, this);
    }

    private BufferedFileWriter createWriter(DownloadInfo info, DownloadSegment segment) throws BaseException {
        final AppSettings settings = AppSettings.get(info.getId());
        BufferedFileWriter writer = DownloadFileUtils.createFileWriter(info, info.getSavePath(), info.getSaveName(), settings.getInt("flush_buffer_size_byte", -1));
        try {
            // A failed seek closes the writer before throwing, so no file handle is left open.
            writer.seek(segment.getWriteOffset());
        } catch (IOException e) {
            DownloadFileUtils.closeQuietly(writer);
            throw new BaseException(1054, e);
        }
        return writer;
    }

    public ChunkSink getSink() {
        return sink;
    }

    @Override
    public void accept(@NonNull ByteChunk chunk) throws SegmentWriteException {
        try {
            writer.write(chunk.data, 0, chunk.used);
        } catch (IOException e) {
            // A failed write stops before advance, so the segment's offsets cover only bytes the
            // writer accepted.
            throw new SegmentWriteException();
        }
        segment.advance(chunk.used);
    }

    public void flush() throws IOException {
        this.writer.flush();
    }

    public void close() {
        DownloadFileUtils.closeQuietly(this.writer);
    }

    public void sync() throws IOException {
        this.writer.sync();
    }

    public DownloadSegment getSegment() {
        return segment;
    }
}
