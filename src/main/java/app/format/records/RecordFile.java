package app.format.records;

/**
 * Types of a file made of a header, a table of entry records and a table of index records.
 */
public interface RecordFile {

    /**
     * Where the two tables start, how long each record is, and the byte order of the file.
     */
    class TableLayout {
        public boolean bigEndian;
        public long entryStart;
        public int entrySize;
        public long indexStart;
        public int indexSize;
    }

    /**
     * The fields of one entry record.
     */
    abstract class EntryRecordBase {
        public long id;
        public long offset;
        public long length;
        public long crc;
    }

    /**
     * The field of one index record.
     */
    abstract class IndexRecordBase {
        public long offset;
    }
}
