package app.download.core;

import java.io.File;

public class FileTimeUtils {

    /** The newest modification time of the file or of anything below the directory. */
    public static long getLastModified(File file) {
        long last = file.lastModified();
        // listFiles gives null for a plain file or an unreadable directory, which ends the walk
        // there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                last = Math.max(last, getLastModified(child));
            }
        }
        return last;
    }
}
