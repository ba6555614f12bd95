package com.bykv.vk.openvk.preload.geckox.model;

import java.util.List;
import java.util.Map;

/**
 * The body of an update check: the access key, the newest local version of each channel (0 when
 * none), the further channels asked for and the deployment's own parameters.
 */
public class CheckRequestBodyModel {

    private final String accessKey;
    /**
     * Channel name to its newest local version; 0 when none is installed.
     */
    private final Map<String, Long> local;
    private final List<TargetChannel> targetChannels;
    private final Map<String, Object> custom;

    public CheckRequestBodyModel(String accessKey, Map<String, Long> local, List<TargetChannel> targetChannels,
                                 Map<String, Object> custom) {
        this.accessKey = accessKey;
        // The maps and the list are kept as given, not copied, so later changes by the caller show
        // in the body.
        this.local = local;
        this.targetChannels = targetChannels;
        this.custom = custom;
    }

    /**
     * A channel to check although no version of it is installed.
     */
    public static class TargetChannel {
        /**
         * Final, with no getter; it is set only through the constructor.
         */
        private final String channel;

        public TargetChannel(String channel) {
            this.channel = channel;
        }
    }
}
