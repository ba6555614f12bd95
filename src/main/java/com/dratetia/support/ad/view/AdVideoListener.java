package com.dratetia.support.ad.view;

/**
 * Events of a full-screen ad video.
 */
public interface AdVideoListener {

    void onShow();

    void onComplete();

    void onError(String message);

    void onClose();
}
