/*
 * In-memory repository for one cache entry. It starts as null, and get and put return at once
 * without suspending.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class StateHolder implements CdnFallbackRepository {
    /**
     * Volatile, so a put on one thread is visible to a later get on another.
     */
    public volatile CdnFallbackConfigurationCacheEntry state;

    @Override
    public final Object get(Continuation<? super CdnFallbackConfigurationCacheEntry> continuation) {
        return this.state;
    }

    @Override
    public final Object put(CdnFallbackConfigurationCacheEntry state, Continuation<? super Unit> continuation) {
        this.state = state;
        return Unit.INSTANCE;
    }
}
