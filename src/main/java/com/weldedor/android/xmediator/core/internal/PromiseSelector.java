/*
 * Chooses between a cached best instance and a value supplied by a callback, and logs which one
 * was used. In selectPromise, a non-null cache entry wins and is logged at debug level; otherwise
 * the callback value is returned and logged at error level.
 */
package com.weldedor.android.xmediator.core.internal;

public final class PromiseSelector {
    public final AdInstanceCache instance;
    public final AdFormat2 adType;
    public final AdPromiseListener promiseSettings;

    public PromiseSelector(AdInstanceCache instance, AdFormat2 adType, AdPromiseListener promiseSettings) {
        this.instance = instance;
        this.adType = adType;
        this.promiseSettings = promiseSettings;
    }

    public static PlacementInstancePair selectPromise(PlacementInstancePair bestInstanceCache, PlacementInstancePair callbackValue) {
        if (bestInstanceCache != null) {
            AdRepoLogger.logDebug("", () -> bestInstanceCacheMessage(bestInstanceCache));
            return bestInstanceCache;
        }
        // This line is reached only when no cached entry exists; callbackValue is returned as
        // given, even when it is null.
        AdRepoLogger.logError("", () -> callbackValueMessage(callbackValue));
        return callbackValue;
    }

    public static final String callbackValueMessage(PlacementInstancePair placementInstancePair) {
        return "create promise from callback value " + placementInstancePair;
    }

    public static final String bestInstanceCacheMessage(PlacementInstancePair placementInstancePair) {
        return "create promise from best instance cache " + placementInstancePair;
    }
}
