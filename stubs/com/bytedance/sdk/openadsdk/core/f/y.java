// Stand-in for the Pangolin ad SDK's video info of an ad material: id, size, cache file name, bytes, seconds.
package com.bytedance.sdk.openadsdk.core.f;

public class y {
    private final String id;
    private final int width;
    private final int height;
    private final String fileName;
    private final long size;
    private final double duration;

    public y(String id, int width, int height, String fileName, long size, double duration) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.fileName = fileName;
        this.size = size;
        this.duration = duration;
    }

    public String i() {
        return id;
    }

    public int[] g() {
        return new int[]{width, height};
    }

    public String l() {
        return fileName;
    }

    public long d() {
        return size;
    }

    public double e() {
        return duration;
    }
}
