/*
 * Immutable holder, set once in the constructor, for an enabled flag, a delay in seconds and a
 * nullable maximum attempt count.
 */
package com.weldedor.android.xmediator.core.internal;

public final class CacheEntryConfig {
    public final Integer maxAttempts;
    public final boolean isEnabled;
    public final long delaySeconds;

    public CacheEntryConfig(long delaySeconds, boolean isEnabled, Integer maxAttempts) {
        this.maxAttempts = maxAttempts;
        this.isEnabled = isEnabled;
        this.delaySeconds = delaySeconds;
    }
}
