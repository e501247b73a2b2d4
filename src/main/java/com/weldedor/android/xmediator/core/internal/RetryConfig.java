/*
 * Immutable backoff settings holding an initial delay, a growth multiplier and a maximum delay,
 * with value equality over all three fields.
 */
package com.weldedor.android.xmediator.core.internal;

public final class RetryConfig implements BackoffPolicy {
    public final int initialDelay;
    public final float multiplier;
    public final int maxDelay;

    public RetryConfig(int initialDelay, float multiplier, int maxDelay) {
        this.initialDelay = initialDelay;
        this.multiplier = multiplier;
        this.maxDelay = maxDelay;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RetryConfig)) return false;
        com.weldedor.android.xmediator.core.internal.RetryConfig that = (RetryConfig) other;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
        // This keeps equals consistent with Float.hashCode.
        return initialDelay == that.initialDelay
                && Float.compare(multiplier, that.multiplier) == 0
                && maxDelay == that.maxDelay;
    }

    public int hashCode() {
        // Combines the three fields with the usual factor of 31, so equal configs such as two
        // built from (5000, 2.0f, 120000) hash the same.
        return (((initialDelay * 31) + Float.hashCode(multiplier)) * 31) + Integer.hashCode(maxDelay);
    }

    public String toString() {
        return "Enabled(initialDelay=" + initialDelay + ", multiplier=" + multiplier + ", maxDelay=" + maxDelay + ')';
    }
}
