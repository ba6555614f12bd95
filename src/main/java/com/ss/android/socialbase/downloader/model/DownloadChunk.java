/*
 * Holds one byte range of a download: its start, current and end offsets and the content length
 * expected for it. It is stored as a SQLite row (read from a Cursor, written as ContentValues or
 * bound to a statement) or passed as a Parcel. A root chunk, marked by host index -1, can be split
 * by divideForReuse into ordered sub-chunks that point back to it. Once split, the root's
 * progress, completion and downloaded bytes are worked out from those sub-chunks. oldOffset holds
 * the progress seen when a listener was set or updateOldOffset ran, and remaining length is
 * measured from it.
 */
package com.ss.android.socialbase.downloader.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.socialbase.downloader.handler.TimeoutTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import sdk.download.core.base.common.log.DownloadLogger;

public class DownloadChunk implements Parcelable {
    /**
     * Set by divideForReuse or setSubChunks; a non-empty list means this root has already been
     * split, which makes divideForReuse return null.
     */
    private List<DownloadChunk> subChunks;
    private static final String TAG = DownloadChunk.class.getSimpleName();
    private DownloadChunk parentChunk;
    /**
     * -1 marks a root chunk; a sub-chunk holds its parent's chunkIndex, copied when the parent is
     * set.
     */
    private AtomicInteger hostChunkIndex;
    /**
     * Getters read a null holder as 0, and setCurOffset creates the holder on first use.
     */
    private AtomicLong curOffset;
    private AtomicBoolean available;
    private int chunkId;
    private long startOffset;
    private long endOffset;
    private int chunkIndex;
    private long chunkContentLen;
    /**
     * Progress baseline: getRetainLen, and isDownloadComplete for a root, measure from here rather
     * than from startOffset.
     */
    private long oldOffset;
    /**
     * Receives the first sub-chunk's new range in divideForReuse; setAvailable clears it.
     */
    private TimeoutTask listener;
    /**
     * Running 1-based parameter position, used only while bindToStatement fills a statement.
     */
    private int bindIndex;

    /**
     * Fields left unset stay 0, and parentChunk stays null; the built chunk starts unavailable
     * with host index -1 unless a parent is given.
     */
    public static class Builder {
        private long oldOffset;
        private int chunkId;
        private long startOffset;
        private long curOffset;
        private long endOffset;
        private DownloadChunk parentChunk;
        private long chunkContentLen;
        private int chunkIndex;

        public Builder(int chunkId) {
            this.chunkId = chunkId;
        }

        public Builder startOffset(long startOffset) {
            this.startOffset = startOffset;
            return this;
        }

        public Builder parentChunk(DownloadChunk parentChunk) {
            this.parentChunk = parentChunk;
            return this;
        }

        public Builder endOffset(long endOffset) {
            this.endOffset = endOffset;
            return this;
        }

        public Builder chunkIndex(int chunkIndex) {
            this.chunkIndex = chunkIndex;
            return this;
        }

        public Builder chunkContentLen(long chunkContentLen) {
            this.chunkContentLen = chunkContentLen;
            return this;
        }

        public Builder curOffset(long curOffset) {
            this.curOffset = curOffset;
            return this;
        }

        public Builder oldOffset(long oldOffset) {
            this.oldOffset = oldOffset;
            return this;
        }

        public DownloadChunk build() {
            return new DownloadChunk(this);
        }
    }

    public static final Creator<DownloadChunk> CREATOR = new Creator<DownloadChunk>() {
        @Override
        public DownloadChunk createFromParcel(Parcel source) {
            return new DownloadChunk(source);
        }

        @Override
        public DownloadChunk[] newArray(int size) {
            return new DownloadChunk[size];
        }
    };

    /**
     * Reads the fields in the same order that writeToParcel writes them, so a change to one needs
     * the same change to the other.
     */
    protected DownloadChunk(Parcel in) {
        chunkId = in.readInt();
        startOffset = in.readLong();
        curOffset = new AtomicLong(in.readLong());
        endOffset = in.readLong();
        chunkContentLen = in.readLong();
        chunkIndex = in.readInt();
        hostChunkIndex = new AtomicInteger(in.readInt());
    }

    private DownloadChunk(Builder builder) {
        if (builder == null)
            return;
        this.chunkId = builder.chunkId;
        this.startOffset = builder.startOffset;
        this.curOffset = new AtomicLong(builder.curOffset);
        this.endOffset = builder.endOffset;
        this.chunkContentLen = builder.chunkContentLen;
        this.chunkIndex = builder.chunkIndex;
        this.oldOffset = builder.oldOffset;
        this.hostChunkIndex = new AtomicInteger(-1);
        // Runs after the -1 default is set, so a given parent replaces it with the parent's
        // chunkIndex.
        setParentChunk(builder.parentChunk);
        this.available = new AtomicBoolean(false);
    }

    /**
     * Expects _id, chunkIndex, startOffset and endOffset columns. curOffset, hostChunkIndex and
     * chunkContentLen may be absent (getColumnIndex returns -1); they then fall back to 0, -1
     * (root) and 0.
     */
    public DownloadChunk(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        chunkId = cursor.getInt(cursor.getColumnIndex("_id"));
        chunkIndex = cursor.getInt(cursor.getColumnIndex("chunkIndex"));
        startOffset = cursor.getLong(cursor.getColumnIndex("startOffset"));
        int curOffsetColumnIndex = cursor.getColumnIndex("curOffset");
        if (curOffsetColumnIndex != -1) {
            curOffset = new AtomicLong(cursor.getLong(curOffsetColumnIndex));
        } else {
            curOffset = new AtomicLong(0);
        }
        endOffset = cursor.getLong(cursor.getColumnIndex("endOffset"));
        int hostChunkIndexColumnIndex = cursor.getColumnIndex("hostChunkIndex");
        if (hostChunkIndexColumnIndex != -1) {
            this.hostChunkIndex = new AtomicInteger(cursor.getInt(hostChunkIndexColumnIndex));
        } else {
            this.hostChunkIndex = new AtomicInteger(-1);
        }
        int chunkContentLenColumnIndex = cursor.getColumnIndex("chunkContentLen");
        if (chunkContentLenColumnIndex != -1) {
            chunkContentLen = cursor.getLong(chunkContentLenColumnIndex);
        }
        this.available = new AtomicBoolean(false);
    }

    /**
     * Splits the remaining bytes of an unsplit root into subChunkSize consecutive sub-chunks,
     * stores them as this chunk's sub-chunks and returns them; a sub-chunk or an already split
     * root gets null. subChunkSize must be positive because the retained length is divided by it.
     * Example: start 0, end 399, current 100, retained 300 and three parts give chunkSize 100 and
     * ranges 0-199, 200-299 and 300-399. Sub 0 then gets length 400 - 200 = 200 and the root's
     * chunkIndex; the others get chunkIndex -2 and -3.
     */
    public List<DownloadChunk> divideForReuse(int subChunkSize, long contentLength) {
        if (!isRootChunk() || hasSubChunks()) {
            return null;
        }
        List<DownloadChunk> downloadChunks = new ArrayList<>();
        long curOffset = getCurOffset();
        long chunkRetainLen = getRetainLen(true);
        // Integer division; the last sub-chunk takes up the remainder, because its length is
        // computed from endOffset or from the retained length rather than from chunkSize.
        long chunkSize = chunkRetainLen / subChunkSize;
        DownloadLogger.log(TAG, "retainLen:" + chunkRetainLen + " divideChunkForReuse chunkSize:" + chunkSize + " current host downloadChunk index:" + chunkIndex);
        long startOffset, endOffset, contentLen;
        for (int i = 0; i < subChunkSize; i++) {
            // With subChunkSize 1 only this branch runs, so the single sub-chunk later receives
            // the whole length, since nothing is reused.
            if (i == 0) {
                //sub chunk 0
                startOffset = getStartOffset();
                // Sub 0 keeps the root's start but ends chunkSize bytes past the current offset,
                // so it covers both the bytes already fetched and its share of the rest.
                endOffset = curOffset + chunkSize - 1;
                contentLen = chunkSize;
            } else if (i == subChunkSize - 1) {
                //sub chunk last index
                endOffset = getEndOffset();
                if (endOffset > curOffset) {
                    //range supported, sub chunk contentLen is curOffset to endOffset
                    contentLen = endOffset - curOffset + 1;
                } else {
                    //no end offset known, use the remaining length
                    contentLen = chunkRetainLen - (subChunkSize - 1) * chunkSize;
                }
                startOffset = curOffset;
            } else {
                //startOffset:curOffset
                //endOffset:startOffset+chunkSize
                //middle sub chunk
                startOffset = curOffset;
                endOffset = curOffset + chunkSize - 1;
                contentLen = chunkSize;
            }

            DownloadChunk.Builder newChunkBuilder = new Builder(chunkId);
            // Every sub-chunk shares the root's chunkId, and its current and old offsets start at
            // the running offset; that equals startOffset for each sub-chunk except sub 0.
            newChunkBuilder.chunkIndex(-i - 1).startOffset(startOffset).curOffset(curOffset)
                    .oldOffset(curOffset).endOffset(endOffset).chunkContentLen(contentLen).parentChunk(this);
            DownloadChunk newChunk = newChunkBuilder.build();
            DownloadLogger.log(TAG, "divide sub chunk : " + i + " startOffset:" + startOffset + " curOffset:" + curOffset + " endOffset:" + endOffset + " contentLen:" + contentLen);
            downloadChunks.add(newChunk);
            curOffset += chunkSize;
        }
        //content length taken by all sub chunks except the first
        long reuseChunkContentLen = 0;
        for (int i = downloadChunks.size() - 1; i > 0; i--) {
            DownloadChunk chunk = downloadChunks.get(i);
            if (chunk != null) {
                reuseChunkContentLen += chunk.getChunkContentLen();
            }
        }
        DownloadLogger.log(TAG, "reuseChunkContentLen:" + reuseChunkContentLen);
        DownloadChunk firstNewChunk = downloadChunks.get(0);
        if (firstNewChunk != null) {
            // An endOffset of 0 means the end is unknown, so the span runs to contentLength; sub
            // 0's length is that span minus what the later sub-chunks took.
            long firstNewChunkContentLength = getEndOffset() == 0 ? contentLength - getStartOffset() : (getEndOffset() - getStartOffset() + 1);
            firstNewChunk.setChunkContentLen(firstNewChunkContentLength - reuseChunkContentLen);
            firstNewChunk.setChunkIndex(chunkIndex);
            if (listener != null) {
                // Passes sub 0's end offset and the root's own length minus the reused bytes.
                listener.setRange(firstNewChunk.getEndOffset(), getChunkContentLen() - reuseChunkContentLen);
            }
        }
        setSubChunks(downloadChunks);
        return downloadChunks;
    }

    /**
     * Column names match those read by the Cursor constructor; curOffset stores the progress
     * offset, which for a split root comes from its sub-chunks.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("_id", chunkId);
        cv.put("chunkIndex", chunkIndex);
        cv.put("startOffset", startOffset);
        cv.put("curOffset", getProgressOffset());
        cv.put("endOffset", endOffset);
        cv.put("chunkContentLen", chunkContentLen);
        cv.put("hostChunkIndex", getHostChunkIndex());
        return cv;
    }

    public void setHostChunkIndex(int hostChunkIndex) {
        if (this.hostChunkIndex == null) {
            this.hostChunkIndex = new AtomicInteger(hostChunkIndex);
        } else {
            this.hostChunkIndex.set(hostChunkIndex);
        }
    }

    public void setChunkContentLen(long chunkContentLen) {
        this.chunkContentLen = chunkContentLen;
    }

    /**
     * Binds seven values at positions 1 to 7 in the order _id, chunkIndex, startOffset, progress
     * offset, endOffset, chunkContentLen, hostChunkIndex, so the statement's placeholders must
     * follow that order; a null statement is ignored.
     */
    public void bindToStatement(SQLiteStatement insertStatement) {
        if (insertStatement == null) return;
        bindIndex = 0;
        insertStatement.clearBindings();
        insertStatement.bindLong(++bindIndex, chunkId);
        insertStatement.bindLong(++bindIndex, chunkIndex);
        insertStatement.bindLong(++bindIndex, startOffset);
        insertStatement.bindLong(++bindIndex, getProgressOffset());
        insertStatement.bindLong(++bindIndex, endOffset);
        insertStatement.bindLong(++bindIndex, chunkContentLen);
        insertStatement.bindLong(++bindIndex, getHostChunkIndex());
    }

    /**
     * Also copies the current progress into oldOffset, so later retained-length figures count from
     * this moment.
     */
    public void setListener(TimeoutTask listener) {
        this.listener = listener;
        updateOldOffset();
    }

    /**
     * A null parent leaves the host index as it is, so a root chunk stays root.
     */
    public void setParentChunk(DownloadChunk parentChunk) {
        this.parentChunk = parentChunk;
        if (parentChunk != null) {
            setHostChunkIndex(parentChunk.getChunkIndex());
        }
    }

    public void setSubChunks(List<DownloadChunk> subChunks) {
        this.subChunks = subChunks;
    }

    /**
     * Besides setting the flag, this drops the listener.
     */
    public void setAvailable(boolean available) {
        if (this.available == null) {
            this.available = new AtomicBoolean(available);
        } else {
            this.available.set(available);
        }
        this.listener = null;
    }

    public void setChunkId(int chunkId) {
        this.chunkId = chunkId;
    }

    public int getHostChunkIndex() {
        return hostChunkIndex == null ? -1 : hostChunkIndex.get();
    }

    public void setCurOffset(long curOffset) {
        if (this.curOffset != null) {
            this.curOffset.set(curOffset);
        } else {
            this.curOffset = new AtomicLong(curOffset);
        }
    }

    /**
     * Remaining bytes are chunkContentLen minus progress since oldOffset, floored at 0; for
     * example, length 400, oldOffset 100 and progress 150 give 350. With byCurOffset false and no
     * progress since oldOffset, it measures from startOffset instead; progress 100 and start 0
     * then give 300.
     */
    public long getRetainLen(boolean byCurOffset) {
        long curOffset = getProgressOffset();
        long retainLen = chunkContentLen - (curOffset - oldOffset);
        //when downloading a chunk is paused, interrupted
        if (!byCurOffset) {
            if (curOffset == oldOffset) {
                retainLen = chunkContentLen - (curOffset - startOffset);
            }
        }
        DownloadLogger.log("DownloadChunk", "contentLength:" + chunkContentLen + " curOffset:" + getProgressOffset() + " oldOffset:" + oldOffset + " retainLen:" + retainLen);
        return retainLen < 0 ? 0 : retainLen;
    }

    public void setChunkIndex(int chunkIndex) {
        this.chunkIndex = chunkIndex;
    }

    public void setRetained(boolean retained) {
    }

    public boolean isAvailable() {
        return available == null ? false : available.get();
    }

    public boolean isRootChunk() {
        return getHostChunkIndex() == -1;
    }

    public DownloadChunk getFirstSubChunk() {
        // Works from either level: a root looks at its own sub-chunks and a sub-chunk at its
        // parent's; it returns null if none exist.
        DownloadChunk hostChunk = isRootChunk() ? this : this.parentChunk;
        if (hostChunk != null && hostChunk.hasSubChunks()) {
            return hostChunk.getSubChunks().get(0);
        }
        return null;
    }

    public boolean hasSubChunks() {
        return subChunks != null && subChunks.size() > 0;
    }

    public int getChunkId() {
        return chunkId;
    }

    public List<DownloadChunk> getSubChunks() {
        return subChunks;
    }

    /**
     * A chunk without a parent is always ready. A sub-chunk is ready only once every non-null
     * sibling listed before it has completed; it is not ready if its parent has no sub-chunks or
     * it is missing from the list.
     */
    public boolean isReadyToDownload() {
        if (parentChunk == null) {
            return true;
        }
        if (!parentChunk.hasSubChunks()) {
            return false;
        }
        for (int i = 0; i < parentChunk.getSubChunks().size(); i++) {
            DownloadChunk chunk = parentChunk.getSubChunks().get(i);
            if (chunk != null) {
                // Position of this chunk; the loop returns true on reaching it, so only earlier
                // siblings are checked.
                int index = parentChunk.getSubChunks().indexOf(this);
                if (index > i && !chunk.isDownloadComplete()) {
                    return false;
                } else if (index == i) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts progress from startOffset, or for a root from oldOffset when that is further on, and
     * compares it with chunkContentLen; for example, start 0, progress 200 and length 200 count as
     * complete.
     */
    public boolean isDownloadComplete() {
        long offset = startOffset;
        if (isRootChunk()) {
            if (oldOffset > startOffset) {
                offset = oldOffset;
            }
        }
        long downloadSize = getProgressOffset() - offset;
        return downloadSize >= chunkContentLen;
    }

    /**
     * Returns the progress offset of the first non-null sibling after this one in the parent's
     * list; it returns -1 without a parent, for the last sibling, or if this chunk is not listed.
     */
    public long getNextSubChunkOffset() {
        if (parentChunk != null && parentChunk.getSubChunks() != null) {
            boolean retainNext = false;
            int index = parentChunk.getSubChunks().indexOf(this);
            for (int i = 0; i < parentChunk.getSubChunks().size(); i++) {
                DownloadChunk chunk = parentChunk.getSubChunks().get(i);
                if (chunk != null) {
                    if (retainNext) {
                        return chunk.getProgressOffset();
                    } else if (index == i) {
                        retainNext = true;
                    }
                }
            }
        }
        return -1;
    }

    public long getCurOffset() {
        return curOffset == null ? 0 : curOffset.get();
    }

    public long getStartOffset() {
        return startOffset;
    }

    /**
     * For a split root, returns the current offset of the first incomplete sub-chunk; if all are
     * complete, it returns the largest current offset among them, or 0 when every entry is null.
     * Any other chunk returns its own curOffset.
     */
    public long getProgressOffset() {
        if (isRootChunk() && hasSubChunks()) {
            long parentOffset = 0;
            for (int i = 0; i < subChunks.size(); i++) {
                DownloadChunk chunk = subChunks.get(i);
                if (chunk != null) {
                    if (!chunk.isDownloadComplete()) {
                        return chunk.getCurOffset();
                    } else {
                        if (parentOffset < chunk.getCurOffset()) {
                            parentOffset = chunk.getCurOffset();
                        }
                    }
                }
            }
            return parentOffset;
        } else {
            return getCurOffset();
        }
    }

    public long getEndOffset() {
        return endOffset;
    }

    public long getChunkContentLen() {
        return chunkContentLen;
    }

    public void updateOldOffset() {
        oldOffset = getProgressOffset();
    }

    public int getChunkIndex() {
        return chunkIndex;
    }

    /**
     * When sub-chunks exist, it sums each one's progress minus its start instead; for example,
     * subs 0-199 at 150 and 200-299 at 250 give 150 + 50 = 200.
     */
    public long getDownloadedBytes() {
        long downloaded = getProgressOffset() - startOffset;
        if (hasSubChunks()) {
            downloaded = 0;
            for (int i = 0; i < subChunks.size(); i++) {
                DownloadChunk chunk = subChunks.get(i);
                if (chunk != null) {
                    downloaded += chunk.getProgressOffset() - chunk.getStartOffset();
                }
            }
        }
        return downloaded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null atomic holders are written as 0 and -1, the same defaults the getters use.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chunkId);
        dest.writeLong(startOffset);
        dest.writeLong(curOffset == null ? 0 : curOffset.get());
        dest.writeLong(endOffset);
        dest.writeLong(chunkContentLen);
        dest.writeInt(chunkIndex);
        dest.writeInt(hostChunkIndex == null ? -1 : hostChunkIndex.get());
    }
}
