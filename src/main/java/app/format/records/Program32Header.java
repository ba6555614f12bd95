/*
 * Reads the type, offset, vaddr and memsz fields of one 32-bit ELF program header into long
 * fields, in the byte order the header names.
 */
package app.format.records;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Program32Header extends Elf.ProgramHeader {

    public Program32Header(RandomAccessSource source, Elf.Header header, long index) throws IOException {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Position of this program header: phoff plus index times phentsize.
        long position = header.phoff + index * header.phentsize;
        // readFully rewinds the buffer before and after each read, so this single four-byte buffer
        // is reused for every field.
        source.readFully(byteBuffer, position, 4);
        // The mask keeps values with the top bit set positive, e.g. 0x80000000 becomes 2147483648.
        super.type = byteBuffer.getInt() & 0xFFFFFFFFL;
        source.readFully(byteBuffer, position + 4L, 4);
        super.offset = byteBuffer.getInt() & 0xFFFFFFFFL;
        source.readFully(byteBuffer, position + 8L, 4);
        super.vaddr = byteBuffer.getInt() & 0xFFFFFFFFL;
        // Offset 20 skips paddr and filesz at 12 and 16.
        source.readFully(byteBuffer, position + 20L, 4);
        super.memsz = byteBuffer.getInt() & 0xFFFFFFFFL;
    }
}
