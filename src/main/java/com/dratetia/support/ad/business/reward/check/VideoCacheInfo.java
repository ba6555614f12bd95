package com.dratetia.support.ad.business.reward.check;

import java.io.File;

/**
 * A cached ad video as the ad describes it and as found on disk (-1 for what could not be read).
 */
public final class VideoCacheInfo {
    private final String id;
    private final Double expectedDuration;
    private final Integer expectedWidth;
    private final Integer expectedHeight;
    private final Long expectedSize;
    private final String expectedName;
    private final File file;
    private final String md5;
    private final Double actualDuration;
    private final Integer actualWidth;
    private final Integer actualHeight;
    private final Long actualSize;

    public VideoCacheInfo(String id, Double expectedDuration, Integer expectedWidth, Integer expectedHeight,
            Long expectedSize, String expectedName, File file, String md5, Double actualDuration,
            Integer actualWidth, Integer actualHeight, Long actualSize) {
        this.id = id;
        this.expectedDuration = expectedDuration;
        this.expectedWidth = expectedWidth;
        this.expectedHeight = expectedHeight;
        this.expectedSize = expectedSize;
        this.expectedName = expectedName;
        this.file = file;
        this.md5 = md5;
        this.actualDuration = actualDuration;
        this.actualWidth = actualWidth;
        this.actualHeight = actualHeight;
        this.actualSize = actualSize;
    }

    @Override
    public String toString() {
        return "video " + id + " expected " + expectedDuration + "s " + expectedWidth + "x" + expectedHeight + " "
                + expectedSize + "B " + expectedName + ", found " + file + " " + actualDuration + "s " + actualWidth
                + "x" + actualHeight + " " + actualSize + "B md5 " + md5;
    }
}
