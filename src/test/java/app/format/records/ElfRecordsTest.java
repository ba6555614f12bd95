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
        elf.putInt(52, 1).putInt(56, 0x100).putInt(60, 0x8000).putInt(72, 0xFFFFFFF0);
        elf.putInt(124 + 28, 7);
        RecordFile.TableLayout layout = new RecordFile.TableLayout();
        layout.entryStart = 52;
        layout.entrySize = 32;
        layout.indexStart = 84;
        layout.indexSize = 40;
        try (FileChannel channel = write(elf)) {
            RandomAccessSource source = new RandomAccessSource(channel);
            EntryRecord32 entry = new EntryRecord32(source, layout, 0);
            assertEquals(1, entry.id);
            assertEquals(0x100, entry.offset);
            assertEquals(0x8000, entry.length);
            assertEquals(0xFFFFFFF0L, entry.crc);
            assertEquals(7, new IndexRecord32(source, layout, 1).offset);
        }
    }

    @Test
    public void readsAProgramHeaderOfA64BitBigEndianFile() throws IOException {
        // ELF header (64 bytes), two program headers at 64 (56 bytes each)
        ByteBuffer elf = ByteBuffer.allocate(176).order(ByteOrder.BIG_ENDIAN);
        elf.put(new byte[] {0x7f, 'E', 'L', 'F', 2, 2, 1});
        elf.putInt(120, 6).putLong(128, 0x40).putLong(136, 0x400000000L).putLong(160, 0x1234);
        RecordFile.TableLayout layout = new RecordFile.TableLayout();
        layout.bigEndian = true;
        layout.entryStart = 64;
        layout.entrySize = 56;
        try (FileChannel channel = write(elf)) {
            EntryRecord64 entry = new EntryRecord64(new RandomAccessSource(channel), layout, 1);
            assertEquals(6, entry.id);
            assertEquals(0x40, entry.offset);
            assertEquals(0x400000000L, entry.length);
            assertEquals(0x1234, entry.crc);
        }
    }
}
