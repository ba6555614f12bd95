/*
 * Reads only the sh_info field of one 32-bit ELF section header, widening it to an unsigned long.
 */
package app.format.records;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Section32Header extends Elf.SectionHeader {

    public Section32Header(RandomAccessSource source, Elf.Header header, int index) throws IOException {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Reads sh_info, the 4-byte field at offset 28 of the section header.
        source.readFully(byteBuffer, header.shoff + index * header.shentsize + 28L, 4);
        // Masked so that a value with the top bit set stays positive.
        super.info = byteBuffer.getInt() & 0xFFFFFFFFL;
    }
}
