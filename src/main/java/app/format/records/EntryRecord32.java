package app.format.records;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EntryRecord32 extends RecordFile.EntryRecordBase {

    public EntryRecord32(RandomAccessSource source, RecordFile.TableLayout layout, long index) throws IOException {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(layout.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Position of this entry: table start plus index times entry size.
        long position = layout.entryStart + index * layout.entrySize;
        source.readFully(byteBuffer, position, 4);
        super.id = byteBuffer.getInt() & 0xFFFFFFFFL;
        source.readFully(byteBuffer, position + 4L, 4);
        super.offset = byteBuffer.getInt() & 0xFFFFFFFFL;
        source.readFully(byteBuffer, position + 8L, 4);
        super.length = byteBuffer.getInt() & 0xFFFFFFFFL;
        source.readFully(byteBuffer, position + 20L, 4);
        super.crc = byteBuffer.getInt() & 0xFFFFFFFFL;
    }
}
