// Stand-in for the Kuaishou ad SDK's entry (no ad SDK is served by a registry).
package com.kwad.sdk.api;

public class KsAdSDK {
    private static final KsLoadManager loadManager = new KsLoadManager();

    public static KsLoadManager getLoadManager() {
        return loadManager;
    }
}
