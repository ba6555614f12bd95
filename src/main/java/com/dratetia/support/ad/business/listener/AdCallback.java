package com.dratetia.support.ad.business.listener;

/**
 * Events of an interstitial ad, from its load to its close.
 */
public interface AdCallback {

    void onError();

    void onLoaded();

    void onRenderSuccess();

    void onShow();

    void onClick();

    void onClose();
}
