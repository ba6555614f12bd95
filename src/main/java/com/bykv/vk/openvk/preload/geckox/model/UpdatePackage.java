package com.bykv.vk.openvk.preload.geckox.model;

import java.util.List;

/**
 * One channel's update as the update server describes it: the new version, its full package and,
 * when one fits the local version, a patch from that version.
 */
public class UpdatePackage {

    private String accessKey;
    private String channel;
    private String groupName;
    /** "zip", "single_file" or "myarchive_file". */
    private String packageType;
    /**
     * The version this update brings; localVersion is the one the patch starts from.
     */
    private long version;
    /** The local version the patch applies to. */
    private long localVersion;
    private Package fullPackage;
    private Package patch;

    public String getAccessKey() {
        return accessKey;
    }

    public String getChannel() {
        return channel;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getPackageType() {
        return packageType;
    }

    public long getVersion() {
        return version;
    }

    public long getLocalVersion() {
        return localVersion;
    }

    public Package getFullPackage() {
        return fullPackage;
    }

    /** Null when no patch fits. */
    public Package getPatch() {
        return patch;
    }

    @Override
    public String toString() {
        // Example: channel "x" at version 3 gives "x@3"; a null channel gives "null@3".
        return channel + "@" + version;
    }

    /**
     * A downloadable file: its id, its mirror URLs and its MD5 (hex).
     */
    public static class Package {
        private long id;
        /**
         * Mirrors of the same file; the md5 applies to whichever one is downloaded.
         */
        private List<String> urlList;
        private String md5;

        public long getId() {
            return id;
        }

        public List<String> getUrlList() {
            return urlList;
        }

        public String getMd5() {
            return md5;
        }
    }
}
