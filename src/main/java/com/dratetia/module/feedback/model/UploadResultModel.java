package com.dratetia.module.feedback.model;

/**
 * The answer to an image upload: the URL of the stored image, sent later as imageUrl.
 */
public class UploadResultModel {

    private String data;

    public String getUrl() {
        return data;
    }
}
