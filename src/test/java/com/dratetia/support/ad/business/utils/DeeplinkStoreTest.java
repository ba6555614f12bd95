/*
 * Checks that DeeplinkStore returns an empty string before anything is stored, and that a model
 * stored with a null context is read back through the application context.
 */
package com.dratetia.support.ad.business.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkStoreTest {

    @Test
    public void storesTheDeeplinkModelWithOrWithoutAContext() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", DeeplinkStore.getDeeplinkModel(context));
        // A null context still stores the model.
        DeeplinkStore.setDeeplinkModel(null, "{\"url\":\"app://open\"}");
        assertEquals("{\"url\":\"app://open\"}", DeeplinkStore.getDeeplinkModel(context));
    }
}
