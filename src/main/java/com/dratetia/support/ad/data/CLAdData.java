package com.dratetia.support.ad.data;

/**
 * An ad of the app's own (not of an ad SDK): a video to play full screen.
 */
public class CLAdData {
    private final String videoUrl;

    public CLAdData(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
