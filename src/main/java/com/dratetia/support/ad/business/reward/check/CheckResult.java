package com.dratetia.support.ad.business.reward.check;

/**
 * Whether a check passed, with what it found.
 */
public final class CheckResult<T> {
    private final boolean valid;
    private final T data;

    public CheckResult(boolean valid, T data) {
        this.valid = valid;
        this.data = data;
    }

    public boolean isValid() {
        return valid;
    }

    public T getData() {
        return data;
    }
}
