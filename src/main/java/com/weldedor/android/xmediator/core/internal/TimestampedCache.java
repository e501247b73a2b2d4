/*
 * Pacing store keyed by placement id. put records a Pacing whose end timestamp is the clock
 * reading plus the timeout. isWaiting reports whether the clock is still before that end. A later
 * put for the same id replaces the earlier entry.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;

/**
 * [CacheStore] backed by a [ConcurrentHashMap], with a clock
 * that reads the current system time in milliseconds.
 */
public final class TimestampedCache implements CacheStore, PacingStore {
    public final ConcurrentHashMap cache;
    public final Function0 clock;

    
    public TimestampedCache() {
        ConcurrentHashMap map = new ConcurrentHashMap();
        Function0 function = TimestampedCache::nowMillis;
        this.cache = map;
        this.clock = function;
    }

    public static final long nowMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public Pacing get(String placementId) {
        // Returns null for a placement id that was never put.
        return (Pacing) this.cache.get(placementId);
    }

    @Override
    public boolean isWaiting(Pacing pacing) {
        // The comparison is strict. With an end of 6000, a clock reading of 6000 no longer counts
        // as waiting.
        return clock() < pacing.endTimestamp;
    }

    @Override
    public long clock() {
        return (Long) this.clock.invoke();
    }

    @Override
    public void put(String placementId, long pacingTimeout) {
        // For example, a timeout of 5000 at clock 1000 stores an end timestamp of 6000.
        this.cache.put(placementId, new Pacing(clock() + pacingTimeout));
    }
}
