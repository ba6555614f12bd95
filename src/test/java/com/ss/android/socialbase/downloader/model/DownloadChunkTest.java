/*
 * Tests how a partly downloaded chunk is divided into sub chunks and how the host and its sub
 * chunks come back from SQLite. Each chunk binds itself to an insert built from
 * DbColumns.CHUNK_COLUMNS, each row is read back through the cursor constructor, and
 * normalizeChunks gathers the rows into one host with its three sub chunks linked.
 */
package com.ss.android.socialbase.downloader.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import download.sdk.core.base.common.constants.DbColumns;
import downloader.ipc.adapter.DownloadFileUtils;
import downloader.ipc.adapter.SqlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadChunkTest {

    @Test
    public void dividesForReuseAndPersists() {
        // 100 of 1000 bytes done, 900 left over three sub chunks of 300
        DownloadChunk host = new DownloadChunk.Builder(7).chunkIndex(0).startOffset(0).endOffset(999)
                .chunkContentLen(1000).curOffset(100).build();
        // The first sub chunk starts at the host's start, not at curOffset. So it spans 0..399 and
        // holds the 100 done bytes plus its 300, while the others span 400..699 and 700..999. The
        // first keeps chunk index 0, later ones get -2, and each points back to host index 0.
        List<DownloadChunk> subs = host.divideForReuse(3, 1000);

        assertEquals(3, subs.size());
        assertEquals(0, subs.get(0).getStartOffset());
        assertEquals(399, subs.get(0).getEndOffset());
        assertEquals(400, subs.get(0).getChunkContentLen());
        assertEquals(0, subs.get(0).getChunkIndex());
        assertEquals(400, subs.get(1).getStartOffset());
        assertEquals(699, subs.get(1).getEndOffset());
        assertEquals(-2, subs.get(1).getChunkIndex());
        assertEquals(700, subs.get(2).getStartOffset());
        assertEquals(999, subs.get(2).getEndOffset());
        assertEquals(300, subs.get(2).getChunkContentLen());
        assertEquals(0, subs.get(2).getHostChunkIndex());
        // Dividing the same host a second time gives null.
        assertNull(host.divideForReuse(3, 1000));

        // An in-memory database. The table's column names must match DbColumns.CHUNK_COLUMNS for
        // the compiled insert to work.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE downloadChunk (_id INTEGER, chunkIndex INTEGER, startOffset INTEGER, curOffset INTEGER,"
                + " endOffset INTEGER, chunkContentLen INTEGER, hostChunkIndex INTEGER)");
        SQLiteStatement insert = db.compileStatement(SqlBuilder.insertSql("downloadChunk",
                DbColumns.CHUNK_COLUMNS, DbColumns.CHUNK_COLUMNS));
        // The host goes in first, then its three sub chunks, all under task id 7.
        List<DownloadChunk> rows = new ArrayList<>();
        rows.add(host);
        rows.addAll(subs);
        for (DownloadChunk chunk : rows) {
            chunk.bindToStatement(insert);
            insert.executeInsert();
        }

        List<DownloadChunk> loaded = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM downloadChunk WHERE _id = ?", new String[]{"7"});
        while (cursor.moveToNext()) {
            // Each row becomes a separate chunk. Until normalizeChunks runs, sub chunks are tied
            // to their host only by hostChunkIndex.
            loaded.add(new DownloadChunk(cursor));
        }
        cursor.close();
        db.close();

        // Four loaded rows must yield a single host. It is a root chunk, still reports progress
        // 100, and holds the three sub chunks in their original order.
        List<DownloadChunk> hosts = DownloadFileUtils.normalizeChunks(loaded);
        assertEquals(1, hosts.size());
        DownloadChunk restored = hosts.get(0);
        assertTrue(restored.isRootChunk());
        assertEquals(100, restored.getProgressOffset());
        assertEquals(3, restored.getSubChunks().size());
        assertEquals(0, restored.getSubChunks().get(0).getChunkIndex());
        assertEquals(-2, restored.getSubChunks().get(1).getChunkIndex());
        assertEquals(700, restored.getSubChunks().get(2).getStartOffset());
        // A sub chunk can reach the first sub chunk of its host, so for the third it is the same
        // object as the first in the list.
        assertSame(restored.getSubChunks().get(0), restored.getSubChunks().get(2).getFirstSubChunk());
    }
}
