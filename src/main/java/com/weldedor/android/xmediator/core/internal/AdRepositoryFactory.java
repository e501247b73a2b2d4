package com.weldedor.android.xmediator.core.internal;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds one ad repository per ad format and shares it process-wide through a static cache keyed
 * by the format's toString.
 */
public final class AdRepositoryFactory {
    /**
     * Static, so every factory instance shares the same repositories; two formats with equal
     * toString share one entry.
     */
    public static final ConcurrentHashMap repositoryCache = new ConcurrentHashMap();
    public final DispatcherHolder sessionConfig;
    public final AdPromiseCache adInfoProvider;
    public final PacingConfig pacing;
    public final SdkInitializer2 sdkInitializer;
    public final PolicyProvider statsProvider;

    public AdRepositoryFactory(DispatcherHolder dispatcherHolder, AdPromiseCache adPromiseCache, PacingConfig pacingConfig, SdkInitializer2 sdkInitializer2, CombinedHandler combinedHandler) {
        dispatcherHolder.getClass();
        adPromiseCache.getClass();
        pacingConfig.getClass();
        sdkInitializer2.getClass();
        combinedHandler.getClass();
        this.sessionConfig = dispatcherHolder;
        this.adInfoProvider = adPromiseCache;
        this.pacing = pacingConfig;
        this.sdkInitializer = sdkInitializer2;
        this.statsProvider = combinedHandler;
    }

    /**
     * Returns the cached repository for this format, building and storing it on the first request.
     */
    public final AdSlot2 getOrCreate(AdFormat2 adFormat2) {
        adFormat2.getClass();
        // The lookup and later put are separate steps, so two threads can both build a repository
        // and the last put wins.
        AdSlot2 adSlot2 = (AdSlot2) repositoryCache.get(adFormat2.toString());
        if (adSlot2 != null) {
            return adSlot2;
        }
        AdCacheSource orCreate = this.adInfoProvider.getOrCreate(adFormat2);
        // The cast needs statsProvider to really be an ImpressionCoordinator, or it throws
        // ClassCastException.
        ImpressionCoordinator impressionCoordinator = (ImpressionCoordinator) this.statsProvider;
        impressionCoordinator.getClass();
        // The same policy object feeds both the router and the filler service so both follow one
        // policy.
        AdPromiseListener policy = impressionCoordinator.getPolicy(adFormat2);
        PacingConfig pacingConfig = this.pacing;
        pacingConfig.getClass();
        PlacementLoader placementLoader = new PlacementLoader(pacingConfig.loadDispatcher, pacingConfig.loadService, adFormat2, pacingConfig.loadTracker, pacingConfig.loadClock);
        RequestRouter requestRouter = new RequestRouter(orCreate, adFormat2, policy);
        DispatcherHolder dispatcherHolder = this.sessionConfig;
        SdkInitializer2 sdkInitializer2 = this.sdkInitializer;
        AdFillerService adFillerService = new AdFillerService(adFormat2, placementLoader, requestRouter, dispatcherHolder, sdkInitializer2, orCreate, policy);
        // Stored under the same string key used for the lookup above.
        repositoryCache.put(adFormat2.toString(), adFillerService);
        return adFillerService;
    }
}
