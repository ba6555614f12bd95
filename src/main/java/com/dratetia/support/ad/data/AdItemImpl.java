/*
 * Implements AdItem as a grouping node that holds a list of child items and an optional parent
 * link rather than the data of one concrete ad. Its type, show type and image display type are
 * fixed final constants. Its id starts as "-1" until setId replaces it, and the id, app id and
 * source name are the only fields this class can change. The container and status hooks have empty
 * bodies, so calling them has no effect here.
 */
package com.dratetia.support.ad.data;

import com.dratetia.support.ad.view.AdContainerView;

import java.util.ArrayList;
import java.util.List;

public final class AdItemImpl implements AdItem {

    /**
     * Not set by the constructor; stays null until setParent is called, and children are not
     * linked back to this item automatically.
     */
    private AdItem parent;

    /**
     * Holds the exact list passed to the constructor without copying it, so later changes the
     * caller makes to that list show through getChildren.
     */
    private List<? extends AdItem> children;

    public AdItemImpl(List<? extends AdItem> children) {
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        this.children = children;
    }

    /**
     * Returns that same list viewed as List<AdItem> through a raw cast; no new list is built.
     */
    public final List<AdItem> getChildren() {
        return (List) this.children;
    }

    /**
     * Always the Mixed show type; final with no setter, so every instance reports the same value.
     */
    private final ShowType showType = ShowType.Mixed.INSTANCE;

    @Override
    public int getPosition() {
        return this.position;
    }

    @Override
    public ShowType getShowType() {
        return this.showType;
    }

    /**
     * Fixed NonAd type for every instance; getType has no other result.
     */
    private final AdType adType = AdType.NonAd.INSTANCE;

    private String name;
    private String title;
    private String description;
    private String adTag;
    private String category;
    private String packageName;
    private String deepLink;
    private String downloadUrl;
    private String logoUrl;
    private String imageUrl;
    private String iconUrl;
    private String appId;
    private String targetUrl;
    private String videoUrl;
    private String sourceName;
    private int position;
    private Integer width;
    private Integer startTime;
    private Integer endTime;
    private Integer refreshInterval;
    private Integer videoDuration;
    /**
     * Default id when setId is never called; the other fields start as null, or 0 for position,
     * because no method here assigns them.
     */
    private String id = "-1";

    private final ImageDisplayType imageDisplayType = ImageDisplayType.Unspecified.INSTANCE;

    public final void setParent(AdItem parent) {
        this.parent = parent;
    }

    public final AdItem getParent() {
        return this.parent;
    }

    @Override
    public String getPackageName() {
        return this.packageName;
    }

    @Override
    public String getDeepLink() {
        return this.deepLink;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public Integer getRefreshInterval() {
        return this.refreshInterval;
    }

    @Override
    public String getSourceName() {
        return this.sourceName;
    }

    @Override
    public Integer getEndTime() {
        return this.endTime;
    }

    @Override
    public Integer getStartTime() {
        return this.startTime;
    }

    @Override
    public String getImageUrl() {
        return this.imageUrl;
    }

    @Override
    public String getLogoUrl() {
        return this.logoUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getAppId() {
        return this.appId;
    }

    @Override
    public String getAdTag() {
        return this.adTag;
    }

    @Override
    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    @Override
    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public Integer getWidth() {
        return this.width;
    }

    @Override
    public String getTargetUrl() {
        return this.targetUrl;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public String getCategory() {
        return this.category;
    }

    @Override
    public void setSourceName(String source_name) {
        this.sourceName = source_name;
    }

    @Override
    public ImageDisplayType getImageDisplayType() {
        return this.imageDisplayType;
    }

    @Override
    public String getIconUrl() {
        return this.iconUrl;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public AdType getType() {
        return this.adType;
    }

    @Override
    public Integer getVideoDuration() {
        return this.videoDuration;
    }

    @Override
    public String getVideoUrl() {
        return this.videoUrl;
    }

    /**
     * Empty body: the position, size, pass and skip flags, code and status passed in are
     * discarded.
     */
    @Override
    public void onStatusChanged(Integer position, Integer width, Integer height, Boolean pass, Boolean skip,
            String code, String status) {
    }

    @Override
    public void bindContainer(AdContainerView containerView) {
    }

    @Override
    public void unbindContainer(AdContainerView containerView) {
    }

    @Override
    public void attachContainer(AdContainerView containerView) {
    }
}
