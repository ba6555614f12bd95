package app.ad.reward;

import app.ad.core.AdModule;
import app.data.local.store.StringStore;

public final class StringLookup {
    public static final StringLookup INSTANCE = new StringLookup();

    private StringLookup() {
    }

    /**
     * Resolves key through StringStore, using the context held by AdModule.
     */
    public final String lookup(String key) {
        return StringStore.getInstance().getString(AdModule.Companion.getContext(), key);
    }
}
