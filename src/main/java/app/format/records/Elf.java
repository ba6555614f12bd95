package app.format.records;

/**
 * Types of an ELF file: its header, its program headers and its section headers.
 */
public interface Elf {

    /**
     * Where the program and section header tables start, how long each of their entries is, and
     * the byte order of the file.
     */
    class Header {
        public boolean bigEndian;
        /**
         * Both offsets are byte positions from the start of the file. Entries are phentsize or
         * shentsize bytes apart, as read from the file.
         */
        public long phoff;
        public int phentsize;
        public long shoff;
        public int shentsize;
    }

    /**
     * The fields of one program header.
     */
    abstract class ProgramHeader {
        /**
         * Unsigned 32-bit values are widened to long so they never read as negative.
         */
        public long type;
        public long offset;
        public long vaddr;
        public long memsz;
    }

    /**
     * The field of one section header.
     */
    abstract class SectionHeader {
        public long info;
    }
}
