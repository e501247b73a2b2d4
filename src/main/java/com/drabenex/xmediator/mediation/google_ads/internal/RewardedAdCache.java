/*
 * Typed wrapper over an AdResultCache whose entries are CachedBanner values, shared through the
 * static instance.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

public final class RewardedAdCache implements AdCache {
    public final AdResultCache cache = new AdResultCache();

    public static final RewardedAdCache instance = new RewardedAdCache();

    @Override
    public Object get(String adUnitId) {
        return (CachedBanner) cache.get(adUnitId);
    }

    @Override
    public void put(Object value, String adUnitId) {
        // A value of any other type fails here with ClassCastException, and nothing is stored.
        CachedBanner banner = (CachedBanner) value;
        cache.put(banner, adUnitId);
    }

    @Override
    public boolean remove(String adUnitId) {
        return cache.remove(adUnitId);
    }
}
