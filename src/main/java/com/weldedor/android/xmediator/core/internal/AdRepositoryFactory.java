package com.weldedor.android.xmediator.core.internal;

import android.app.Application;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds one ad repository filler per ad format and shares it process-wide through a static cache
 * keyed by the format's toString.
 */
public final class AdRepositoryFactory {
    /**
     * Static, so every factory instance shares the same repositories; two formats with equal
     * toString share one entry.
     */
    public static final ConcurrentHashMap repositoryCache = new ConcurrentHashMap();
    /** The format repositories that load builds, keyed like repositoryCache. */
    public static final ConcurrentHashMap sourceCache = new ConcurrentHashMap();
    public final DispatcherHolder sessionConfig;
    public final AdPromiseCache adInfoProvider;
    public final Application application;
    public final BannerAdapterFactory executorFactory;
    public final SdkInitializer2 sdkInitializer;
    public final ConfigFactoryHolder statsProvider;

    public AdRepositoryFactory(DispatcherHolder dispatcherHolder, AdPromiseCache adPromiseCache, Application application, BannerAdapterFactory executorFactory, SdkInitializer2 sdkInitializer2, ConfigFactoryHolder configFactoryHolder) {
        dispatcherHolder.getClass();
        adPromiseCache.getClass();
        executorFactory.getClass();
        sdkInitializer2.getClass();
        configFactoryHolder.getClass();
        this.sessionConfig = dispatcherHolder;
        this.adInfoProvider = adPromiseCache;
        this.application = application;
        this.executorFactory = executorFactory;
        this.sdkInitializer = sdkInitializer2;
        this.statsProvider = configFactoryHolder;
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
        // The cast needs statsProvider to really be a DefaultConfigFactoryHolder, or it throws
        // ClassCastException.
        DefaultConfigFactoryHolder impressionCoordinator = (DefaultConfigFactoryHolder) this.statsProvider;
        // The same policy object feeds both the router and the filler service so both follow one
        // policy.
        AdPromiseListener policy = impressionCoordinator.policyFor(adFormat2);
        PlacementLoader placementLoader = new PlacementLoader(this.application, this.executorFactory, adFormat2, this.sessionConfig);
        AdPlacementProviderFactory requestRouter = new AdPlacementProviderFactory(orCreate, adFormat2, policy);
        DispatcherHolder dispatcherHolder = this.sessionConfig;
        SdkInitializer2 sdkInitializer2 = this.sdkInitializer;
        AdFillerService adFillerService = new AdFillerService(adFormat2, new ManualLoadObserver(placementLoader, adFormat2), requestRouter, dispatcherHolder, sdkInitializer2, orCreate, policy);
        // Stored under the same string key used for the lookup above.
        repositoryCache.put(adFormat2.toString(), adFillerService);
        return adFillerService;
    }

    /**
     * The repository of this format, built on first request: an IAF repository when the init's IAF
     * rules name this format, else a simple loader that serves the format's cache, which the
     * format's filler keeps filled. (AdRepositoryFactory.kt is the other copy of this class.)
     */
    public final AdRemoteSource load(AdFormat2 adFormat2) {
        AdRemoteSource source = (AdRemoteSource) sourceCache.get(adFormat2.toString());
        if (source != null) {
            return source;
        }
        AdCacheSource instance = this.adInfoProvider.getOrCreate(adFormat2);
        AdPromiseListener policy = ((DefaultConfigFactoryHolder) this.statsProvider).policyFor(adFormat2);
        List rules = new ManifestRepository().filterByType(adFormat2);
        if (rules != null && !rules.isEmpty()) {
            source = iafRepository(adFormat2, rules, policy);
        } else {
            source = new SimpleAdLoader(this.sessionConfig, instance, getOrCreate(adFormat2), new PromiseSelector((AdInstanceCache) instance, adFormat2, policy), adFormat2, policy);
        }
        sourceCache.put(adFormat2.toString(), source);
        return source;
    }

    /**
     * The IAF repository of this format: the caches and fillers of the other formats its rules'
     * sequences name (once each), then its own.
     */
    private AdRemoteSource iafRepository(AdFormat2 adFormat2, List rules, AdPromiseListener policy) {
        LinkedHashMap instances = new LinkedHashMap();
        LinkedHashMap fillers = new LinkedHashMap();
        for (Object rule : rules) {
            for (Object format : ((RuleConfig2) rule).sequence) {
                if (!format.equals(adFormat2)) {
                    instances.put(format, this.adInfoProvider.getOrCreate((AdFormat2) format));
                    fillers.put(format, getOrCreate((AdFormat2) format));
                }
            }
        }
        instances.put(adFormat2, this.adInfoProvider.getOrCreate(adFormat2));
        fillers.put(adFormat2, getOrCreate(adFormat2));
        return new IafFullscreenAdRepository(adFormat2, getOrCreate(adFormat2), instances, fillers, rules, this.sessionConfig, new PlaceholderHandler(), new ViewabilityConfigurationService(), policy);
    }
}
