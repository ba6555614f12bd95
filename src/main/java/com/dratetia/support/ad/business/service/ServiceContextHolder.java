/*
 * Keeps the Android Context passed to its constructor in a private field; nothing in this class
 * reads it back.
 */
package com.dratetia.support.ad.business.service;

import android.content.Context;

import java.util.LinkedHashMap;

public final class ServiceContextHolder {

    private Context context;

    public ServiceContextHolder(Context context) {
        new LinkedHashMap<>();
        this.context = context;
    }
}
