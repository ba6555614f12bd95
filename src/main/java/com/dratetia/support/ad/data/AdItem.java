/*
 * Declares the contract for one ad entry: read-only accessors for its identity, text, media URLs,
 * timing and display kinds, setters for its source name and app id, and hooks that tie it to an
 * AdContainerView and receive status updates.
 */
package com.dratetia.support.ad.data;

import com.dratetia.support.ad.view.AdContainerView;

public interface AdItem {

    String getId();

    String getName();

    String getSourceName();

    AdType getType();

    String getTitle();

    /**
     * 广告文字简介
     */
    String getDescription();

    String getLogoUrl();

    String getImageUrl();

    String getIconUrl();

    /**
     * 广告图片展示类型
     */
    ImageDisplayType getImageDisplayType();

    /**
     * 广告视频链接
     */
    String getVideoUrl();

    String getDownloadUrl();

    String getPackageName();

    String getTargetUrl();

    String getDeepLink();

    String getCategory();

    String getAdTag();

    ShowType getShowType();

    int getPosition();

    /**
     * Timing and size values are boxed Integers, so an implementation may return null when a value
     * is absent, as AdItemImpl does for fields it has no setter for.
     */
    Integer getEndTime();

    Integer getStartTime();

    /**
     * 数据刷新间隔
     */
    Integer getRefreshInterval();

    /**
     * 视频时长
     */
    Integer getVideoDuration();

    Integer getWidth();

    void setSourceName(String source_name);

    void bindContainer(AdContainerView containerView);

    void unbindContainer(AdContainerView containerView);

    void setAppId(String appId);

    String getAppId();

    void onStatusChanged(Integer position,Integer width,Integer height,Boolean pass
            ,Boolean skip ,String code ,String status);

    void attachContainer(AdContainerView containerView);
}
