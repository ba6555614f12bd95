// Stand-in for the GDT ad SDK's base of its ads: the position id; no network, a blank id has no ad.
package com.qq.e.ads;

import com.qq.e.comm.util.AdError;

public abstract class AbstractAD {
    protected final String posId;

    protected AbstractAD(String posId) {
        this.posId = posId;
    }

    /** The error of a load for this position, or null when an ad is there. */
    protected AdError loadError() {
        return posId == null || posId.trim().isEmpty() ? new AdError(4001, "no ad for position \"" + posId + "\"") : null;
    }
}
