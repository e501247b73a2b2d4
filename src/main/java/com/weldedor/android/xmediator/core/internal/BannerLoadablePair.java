/*
 * Holds the loadable and load result for one banner slot, starting with an
 * AdPromiseEmbeddableAdapter and the given placement info. getFallback tells the promise listener
 * that a fallback was requested, then swaps in the best ad popped from the AdCacheSource; when the
 * cache is empty it logs a warning and returns the current loadable unchanged.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

public final class BannerLoadablePair implements LoadablePair {
    public final AdCacheSource source;
    public Loadable loadable;
    public InternalLoadResult placementInfo;
    public final AdPromiseListener promiseListener;

    public BannerLoadablePair(AdCacheSource source, InternalLoadResult placementInfo, AdPromiseListener promiseListener) {
        super();

        this.source = source;
        this.promiseListener = promiseListener;
        this.placementInfo = placementInfo;
        this.loadable = new AdPromiseEmbeddableAdapter();
    }


    @Override
    public final Loadable getLoadable() {
        return this.loadable;
    }

    @Override
    public final InternalLoadResult getConfig() {
        return this.placementInfo;
    }

    @Override
    public final Loadable getFallback() {
        this.promiseListener.onFallbackRequested();
        // pop removes the ad, so each fallback consumes one cached bid.
        RankedBid maybe = this.source.pop();
        if (maybe != null) {
            this.loadable = maybe.loadable;
            // The bid's load info is refreshed once it has been taken from the cache.
            maybe.refreshLoadInfo();
            // The loadable and the placement info are replaced together, so getLoadable and
            // getConfig keep describing the same ad.
            this.placementInfo = maybe.placement;
        } else {
            XMediatorLogger.INSTANCE.warning_brL6HTI(AdRepoLogger.TAG, BannerLoadablePair::describeEmptyCache);
        }

        return this.loadable;
    }

    public static final String describeEmptyCache() {
        return "AdPromiseBanner Cache is empty when consuming";
    }
}
