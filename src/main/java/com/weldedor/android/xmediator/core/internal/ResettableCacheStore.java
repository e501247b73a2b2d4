package com.weldedor.android.xmediator.core.internal;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages the state of cache entries in separate concurrent hash maps.
 * It registers itself with a [SessionManager] manager to receive notifications
 * when its state needs to be reset.
 */
public final class ResettableCacheStore implements SessionListener {
    public final SessionManager manager;
    public final ConcurrentHashMap<String, ConcurrentLinkedQueue<Double>> entriesByKey;
    /**
     * onReady never clears this map, so loading entries survive a reset.
     */
    public final ConcurrentHashMap loadingByKey;
    public final ConcurrentHashMap<String, ConcurrentLinkedQueue<Long>> expiredByKey;
    public final ConcurrentHashMap<String, AtomicInteger> failedByKey;

    /**
     * @param manager The [SessionManager] manager for this cache store.
     */
    public ResettableCacheStore(SessionManager manager) {
        this.manager = manager;
        entriesByKey = new ConcurrentHashMap<>();
        this.loadingByKey = new ConcurrentHashMap<>();
        expiredByKey = new ConcurrentHashMap<>();
        failedByKey = new ConcurrentHashMap<>();
        // Register this instance to receive reset notifications.
        manager.listeners.add(this);
    }

    /**
     * Resets the stored entries, expiration and failure states.
     */
    @Override
    public final void onReady() {
        // Clears three of the four maps. Each clear is separate, so readers can see a partial
        // reset.
        entriesByKey.clear();
        expiredByKey.clear();
        failedByKey.clear();
    }
}
