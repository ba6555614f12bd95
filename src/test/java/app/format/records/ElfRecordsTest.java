/*
 * Checks that the 32- and 64-bit program and section header records read their fields at offsets
 * worked out from an Elf.Header, in the byte order that header gives. Each test lays out an ELF
 * image in a ByteBuffer, writes it to a temporary file with write, opens a FileChannel on it,
 * wraps that in a RandomAccessSource and builds a record from the source, the header and an entry
 * index. The header fields are set by hand, so only the record reading is exercised.
 */
package app.format.records;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

public class ElfRecordsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the whole backing array, so every byte the test did not set is zero. It returns a
     * channel that the caller must close. TemporaryFolder removes the file after the test.
     */
    private FileChannel write(ByteBuffer bytes) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes.array());
        return FileChannel.open(file.toPath());
    }

    @Test
    public void readsProgramAndSectionHeadersOfA32BitLittleEndianFile() throws IOException {
        // ELF header (52 bytes), one program header at 52 (32 bytes), two section headers at 84 (40 bytes each)
        ByteBuffer elf = ByteBuffer.allocate(164).order(ByteOrder.LITTLE_ENDIAN);
        elf.put(new byte[] {0x7f, 'E', 'L', 'F', 1, 1, 1});
        // The first program header starts at 52, so type is at 52, offset at 56, vaddr at 60 and
        // memsz at 72 (52 + 20). 0xFFFFFFF0 is a negative int, yet memsz is expected as
        // 0xFFFFFFF0L, so the record must read that field as unsigned.
        elf.putInt(52, 1).putInt(56, 0x100).putInt(60, 0x8000).putInt(72, 0xFFFFFFF0);
        // Section entry 1 starts at shoff + 1 * shentsize = 84 + 40 = 124, and info sits 28 bytes
        // into a 32-bit section header.
        elf.putInt(124 + 28, 7);
        // bigEndian is left unset here, while the 64-bit test sets it to true, so little-endian
        // reading is expected from an unset flag.
        Elf.Header header = new Elf.Header();
        header.phoff = 52;
        header.phentsize = 32;
        header.shoff = 84;
        header.shentsize = 40;
        try (FileChannel channel = write(elf)) {
            RandomAccessSource source = new RandomAccessSource(channel);
            Program32Header entry = new Program32Header(source, header, 0);
            assertEquals(1, entry.type);
            assertEquals(0x100, entry.offset);
            assertEquals(0x8000, entry.vaddr);
            assertEquals(0xFFFFFFF0L, entry.memsz);
            assertEquals(7, new Section32Header(source, header, 1).info);
        }
    }

    @Test
    public void readsAProgramHeaderOfA64BitBigEndianFile() throws IOException {
        // ELF header (64 bytes), two program headers at 64 (56 bytes each)
        ByteBuffer elf = ByteBuffer.allocate(176).order(ByteOrder.BIG_ENDIAN);
        elf.put(new byte[] {0x7f, 'E', 'L', 'F', 2, 2, 1});
        // Program entry 1 starts at 64 + 56 = 120, giving type at 120, offset at 128, vaddr at 136
        // and memsz at 160 (120 + 40). All of them are written big-endian.
        elf.putInt(120, 6).putLong(128, 0x40).putLong(136, 0x400000000L).putLong(160, 0x1234);
        Elf.Header header = new Elf.Header();
        header.bigEndian = true;
        header.phoff = 64;
        header.phentsize = 56;
        try (FileChannel channel = write(elf)) {
            // Index 1 places the entry at phoff + 1 * phentsize = 120, the bytes written above.
            Program64Header entry = new Program64Header(new RandomAccessSource(channel), header, 1);
            assertEquals(6, entry.type);
            assertEquals(0x40, entry.offset);
            assertEquals(0x400000000L, entry.vaddr);
            assertEquals(0x1234, entry.memsz);
        }
    }
}
