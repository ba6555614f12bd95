/*
 * Reads the same four program header fields from a 64-bit ELF program header, using an eight-byte
 * buffer so that offset, vaddr and memsz come in as full longs.
 */
package app.format.records;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Program64Header extends Elf.ProgramHeader {

    public Program64Header(RandomAccessSource source, Elf.Header header, long index) throws IOException {
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        byteBuffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Position of this program header: phoff plus index times phentsize.
        long position = header.phoff + index * header.phentsize;
        // Only four bytes are read for type, so getInt uses the first half of the buffer.
        source.readFully(byteBuffer, position, 4);
        super.type = byteBuffer.getInt() & 0xFFFFFFFFL;
        // In the 64-bit layout flags sit at 4, so offset is at 8, vaddr at 16 and memsz at 40.
        source.readFully(byteBuffer, position + 8L, 8);
        super.offset = byteBuffer.getLong();
        source.readFully(byteBuffer, position + 16L, 8);
        super.vaddr = byteBuffer.getLong();
        source.readFully(byteBuffer, position + 40L, 8);
        super.memsz = byteBuffer.getLong();
    }
}
