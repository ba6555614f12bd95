// Stand-in for the Pangolin ad SDK's ad material, which holds the video info.
package com.bytedance.sdk.openadsdk.core.f;

public class m {
    private final y video;

    public m(y video) {
        this.video = video;
    }

    public y X() {
        return video;
    }
}
