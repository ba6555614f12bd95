package com.bykv.vk.openvk.preload.geckox.utils;

import java.io.File;

/**
 * Version codes of installed version directories.
 */
public class VersionUtils {

    /**
     * The version code of a version directory: its name read as a number. Null when it is not a
     * directory or its name is not a number, as for a version still being installed.
     */
    public static Long getVersionCode(File versionDir) {
        // A path that does not exist is not a directory, so it gives null too.
        if (!versionDir.isDirectory()) {
            return null;
        }
        try {
            // Example: "12" gives 12, while "12.tmp" gives null. parseLong accepts a sign, so "-1"
            // gives -1.
            return Long.parseLong(versionDir.getName());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
