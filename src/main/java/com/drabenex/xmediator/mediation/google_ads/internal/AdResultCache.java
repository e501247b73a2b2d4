/*
 * Keeps a thread-shared map from ad unit ID to an arbitrary ad result. Every store and removal is
 * logged, and a lookup is logged only on a hit.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.concurrent.ConcurrentHashMap;

public final class AdResultCache implements AdCache {
    /**
     * ConcurrentHashMap rejects null keys and values, so a null ad unit ID or value throws
     * NullPointerException in these methods.
     */
    public final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();

    @Override
    public Object get(String adUnitId) {
        Object result = cache.get(adUnitId);
        if (result != null) {
            XMediatorLogger.INSTANCE.info_brL6HTI(LogTags.category, () -> "Returning cached ad result for " + adUnitId);
            return result;
        }
        return null;
    }

    @Override
    public void put(Object value, String adUnitId) {
        XMediatorLogger.INSTANCE.info_brL6HTI(LogTags.category, () -> "Storing ad result for " + adUnitId);
        cache.put(adUnitId, value);
    }

    @Override
    public boolean remove(String adUnitId) {
        XMediatorLogger.INSTANCE.info_brL6HTI(LogTags.category, () -> "Removing ad result for " + adUnitId);
        // True only when an entry existed for the ID, so a second remove of the same ID returns
        // false.
        return cache.remove(adUnitId) != null;
    }
}
