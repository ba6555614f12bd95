package com.dratetia.support.ad.data;

import analytics.core.Analytics;

import com.dratetia.support.ad.view.AdContainerView;
import com.dratetia.support.ad.view.AdEvent;

/**
 * An ad of an ad SDK: the ad id it was configured for and the SDK's position id. The SDK holds the
 * creative, so the creative fields are empty.
 */
public abstract class SdkAdItem implements AdItem {
    private final String id;
    private final String posId;
    private String sourceName;
    private String appId;

    protected SdkAdItem(String id, String posId, String sourceName) {
        this.id = id;
        this.posId = posId;
        this.sourceName = sourceName;
    }

    /** The SDK's position id of the ad. */
    public String posId() {
        return posId;
    }

    public void reportShow(AdEvent event) {
        Analytics.trackEvent(event.getActivity(), "ads_sdk_event", "show_" + sourceName + "_" + id);
    }

    public void reportClick(AdEvent event) {
        Analytics.trackEvent(event.getActivity(), "ads_sdk_event", "click_" + sourceName + "_" + id);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return sourceName;
    }

    @Override
    public String getSourceName() {
        return sourceName;
    }

    @Override
    public void setSourceName(String source_name) {
        this.sourceName = source_name;
    }

    @Override
    public AdType getType() {
        return AdType.Sdk.INSTANCE;
    }

    @Override
    public ShowType getShowType() {
        return ShowType.Single.INSTANCE;
    }

    @Override
    public ImageDisplayType getImageDisplayType() {
        return ImageDisplayType.Unspecified.INSTANCE;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getLogoUrl() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public String getDownloadUrl() {
        return null;
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public String getTargetUrl() {
        return null;
    }

    @Override
    public String getDeepLink() {
        return null;
    }

    @Override
    public String getCategory() {
        return null;
    }

    @Override
    public String getAdTag() {
        return null;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public Integer getEndTime() {
        return null;
    }

    @Override
    public Integer getStartTime() {
        return null;
    }

    @Override
    public Integer getRefreshInterval() {
        return null;
    }

    @Override
    public Integer getVideoDuration() {
        return null;
    }

    @Override
    public Integer getWidth() {
        return null;
    }

    /** The SDK renders and tracks its own ad, so these do nothing. */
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
