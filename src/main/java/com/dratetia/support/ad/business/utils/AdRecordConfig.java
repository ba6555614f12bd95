package com.dratetia.support.ad.business.utils;

import com.google.gson.Gson;

/**
 * Settings of the downloaded-package record.
 */
public final class AdRecordConfig {

    public static final AdRecordConfig INSTANCE = new AdRecordConfig();

    private final Gson gson = new Gson();

    private AdRecordConfig() {
    }

    public Gson getGson() {
        return gson;
    }

    /** The most packages the record keeps. */
    public int getMaxRecordCount() {
        return 20;
    }
}
