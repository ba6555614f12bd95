package app.format.records;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EntryRecord64 extends RecordFile.EntryRecordBase {

    public EntryRecord64(RandomAccessSource source, RecordFile.TableLayout layout, long index) throws IOException {
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        byteBuffer.order(layout.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Position of this entry: table start plus index times entry size.
        long position = layout.entryStart + index * layout.entrySize;
        source.readFully(byteBuffer, position, 4);
        super.id = byteBuffer.getInt() & 0xFFFFFFFFL;
        source.readFully(byteBuffer, position + 8L, 8);
        super.offset = byteBuffer.getLong();
        source.readFully(byteBuffer, position + 16L, 8);
        super.length = byteBuffer.getLong();
        source.readFully(byteBuffer, position + 40L, 8);
        super.crc = byteBuffer.getLong();
    }
}
