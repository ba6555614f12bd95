/*
 * Tracks how far one segment of a download has been written, and saves or restores that progress
 * as JSON under the keys start, current and end. The start is fixed at construction. Current and
 * end are volatile, so a writer thread advancing current and another thread reading it or moving
 * end see each other's latest values.
 */
package com.ss.android.socialbase.downloader.writer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A byte range of the file written by one connection. currentOffset is the next position to
 * write; endOffset is inclusive.
 */
public class DownloadSegment {

    private final long startOffset;
    private volatile long currentOffset;
    private volatile long endOffset;

    public DownloadSegment(DownloadSegment other) {
        this.startOffset = other.startOffset;
        this.currentOffset = other.currentOffset;
        this.endOffset = other.endOffset;
    }

    public DownloadSegment(JSONObject json) {
        this.startOffset = json.optLong("start");
        // A missing current means nothing was written yet, so it equals the start. A missing end
        // becomes -1, and a missing start becomes 0.
        this.currentOffset = json.optLong("current", startOffset);
        this.endOffset = json.optLong("end", -1);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // The keys are fixed and non-null and the values are longs, so these puts have nothing to
        // reject and the catch is left empty.
        try {
            json.put("start", startOffset);
            json.put("current", currentOffset);
            json.put("end", endOffset);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getCurrentOffset() {
        return currentOffset;
    }

    public void setCurrentOffset(long currentOffset) {
        this.currentOffset = currentOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    /**
     * The file position the segment's writer seeks to before writing.
     */
    public long getWriteOffset() {
        return currentOffset;
    }

    public void advance(int count) {
        // Called after count bytes are written, e.g. current 1000 plus 512 gives 1512, the next
        // write position.
        currentOffset += count;
    }
}
