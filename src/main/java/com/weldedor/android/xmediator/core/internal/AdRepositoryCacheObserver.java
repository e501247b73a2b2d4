/*
 * A one-shot cache listener that reacts to an instance being added to the watched cache. It logs
 * the hit, reports the handler's repository to the result listener, unregisters itself and passes
 * a new promise to the store callback. The promise type follows the fallback loader's ad format:
 * banner, fullscreen or native. Each promise is built from the loader's cache, the instance
 * FallbackLoader.selectPromise picks between the cache's best record and the added pair, and the
 * loader's promise settings.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;

public final class AdRepositoryCacheObserver implements EntryListener {
    /**
     * Its adRepository is the value onAdded reports to eventSink.
     */
    public final AdCloseHandler adFactory;
    public final Function1 createCallback;
    public final ResultListener eventSink;
    public final AdCacheSource onResult;
    public final FallbackLoader repository;
    public final Function1 store;

    public AdRepositoryCacheObserver(AdCloseHandler adCloseHandler, AdCacheSource adCacheSource, FallbackLoader fallbackLoader, Function1 function1, ResultListener resultListener, Function1 function12) {
        // Only createCallback, eventSink and store are null-checked; the handler, cache source and
        // fallback loader are stored as given.
        function1.getClass();
        resultListener.getClass();
        function12.getClass();
        this.adFactory = adCloseHandler;
        this.onResult = adCacheSource;
        this.repository = fallbackLoader;
        this.createCallback = function1;
        this.eventSink = resultListener;
        this.store = function12;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "AdRepositoryCacheObserver";
    }

    @Override // com.weldedor.android.xmediator.core.internal.EntryListener
    public final void onAdded(PlacementInstancePair placementInstancePair) {
        AdRepoLogger.logDebug("", () -> {
            return describeCacheHit(placementInstancePair);
        });
        this.eventSink.notifyResult(this.adFactory.adRepository);
        ((AdInstanceCache) this.onResult).removeObserver(this);
        Function1 function1 = this.store;
        FallbackLoader fallbackLoader = this.repository;
        Function1 function12 = this.createCallback;
        function12.getClass();
        AdFormat2 adFormat2 = fallbackLoader.adType;
        Object promise;
        // Any other format type throws NoWhenBranchMatchedException after the listener has already
        // been notified and removed, so no promise reaches store.
        if (adFormat2 instanceof AdTypeVariant) {
            AdCacheSource adCacheSource = fallbackLoader.instance;
            AdInstanceRecord best = ((AdInstanceCache) adCacheSource).getBest();
            promise = new BannerAdPromise(adCacheSource, FallbackLoader.selectPromise(best, placementInstancePair).instance, fallbackLoader.promiseSettings);
        } else if (adFormat2 instanceof ResultKey) {
            AdCacheSource adCacheSource2 = fallbackLoader.instance;
            AdInstanceRecord best2 = ((AdInstanceCache) adCacheSource2).getBest();
            // Only the fullscreen promise also receives createCallback.
            promise = new FullscreenAdPromise(adCacheSource2, FallbackLoader.selectPromise(best2, placementInstancePair).instance, function12, fallbackLoader.promiseSettings);
        } else if (!(adFormat2 instanceof NativeSizeKey)) {
            throw new NoWhenBranchMatchedException();
        } else {
            AdCacheSource adCacheSource3 = fallbackLoader.instance;
            AdInstanceRecord best3 = ((AdInstanceCache) adCacheSource3).getBest();
            promise = new NativeAdPromise(adCacheSource3, FallbackLoader.selectPromise(best3, placementInstancePair).instance, fallbackLoader.promiseSettings);
        }
        function1.invoke(promise);
    }

    public static final String describeCacheHit(PlacementInstancePair placementInstancePair) {
        return "onAdded: cache hit with " + placementInstancePair;
    }
}
