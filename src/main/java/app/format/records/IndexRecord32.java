package app.format.records;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IndexRecord32 extends RecordFile.IndexRecordBase {

    public IndexRecord32(RandomAccessSource source, RecordFile.TableLayout layout, int index) throws IOException {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(layout.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Reads the 4-byte field at offset 28 of the indexed record.
        source.readFully(byteBuffer, layout.indexStart + index * layout.indexSize + 28L, 4);
        super.offset = byteBuffer.getInt() & 0xFFFFFFFFL;
    }
}
