/*
 * Builds the WaterfallExecutor that loads a banner for one placement and session. It combines
 * injected collaborators with settings read from global state at call time. The constructor only
 * stores references, except settingsSource, which it takes from the shared AdTypeConfigProvider
 * instance. Each createBannerAdapter call resolves test mode, builds an AdRequestFactory3 request,
 * chooses the simulation or default waterfall source and creates a banner load handler. Settings
 * or developer toggles changed between calls therefore take effect on the next banner.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.Banner;
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper;
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService;
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.AdSimulationWaterfallRepository;

public final class AdRequestFactory implements BannerAdapterFactory {
    public final DispatcherHolder adStateHolder;
    public final Clock adRequestFactory;
    public final NetworkStateManager loaderFactory;
    public final AdFinder defaultWaterfall;
    public final AppDetails configProvider;
    public final StateMarker adSettings;
    public final UserPropertiesStore networkRegistry;
    public final Callback bannerFactory;
    public final AdFinder simulationWaterfall;
    public final AdInfoProvider eventLogger;
    public final StatsCallback timeProvider;
    public final NoOpMarker connectionMonitor;
    public final AdTypeConfigProvider settingsSource;
    public final AdPromiseCache adapterResolver;
    public final AdSnapshotSource nativeLogger;
    public final Marker3 adSimulationSource;
    public final ABTestService abTestService;

    public AdRequestFactory(AdFinder defaultWaterfall, AdSimulationWaterfallRepository simulationWaterfall, DispatcherHolder adStateHolder,
            UptimeClock adRequestFactory, NetworkStateManager loaderFactory, AppDetails configProvider, StateMarker adSettings,
            UserPropertiesStore networkRegistry, AdInfoProvider eventLogger, StatsCallbackImpl timeProvider, NoOpMarkerImpl connectionMonitor,
            AdPromiseCache adapterResolver, Callback bannerFactory, Marker3Impl adSimulationSource,
            AdSnapshotSource nativeLogger, ABTestService abTestService) {
        // settingsSource is not a parameter: it is captured from the AdTypeConfigProvider
        // singleton when this factory is created.
        AdTypeConfigProvider settingsSource = AdTypeConfigProvider.instance;
        this.defaultWaterfall = defaultWaterfall;
        this.simulationWaterfall = simulationWaterfall;
        this.adStateHolder = adStateHolder;
        this.adRequestFactory = adRequestFactory;
        this.loaderFactory = loaderFactory;
        this.configProvider = configProvider;
        this.adSettings = adSettings;
        this.networkRegistry = networkRegistry;
        this.eventLogger = eventLogger;
        this.timeProvider = timeProvider;
        this.connectionMonitor = connectionMonitor;
        this.adapterResolver = adapterResolver;
        this.bannerFactory = bannerFactory;
        this.settingsSource = settingsSource;
        this.adSimulationSource = adSimulationSource;
        this.nativeLogger = nativeLogger;
        this.abTestService = abTestService;
    }

    @Override
    public final WaterfallExecutor createBannerAdapter(String placementId, String sessionId, AdLoadContext adLoadContext, Banner.Size size, AdFormat2 adFormat2) {
        // TestModeResolver.resolve runs once per flag on the current
        // AdTypeConfigProvider.settings, so both flags reflect the settings at this call rather
        // than at construction.
        boolean isTestMode = TestModeResolver.resolve(AdTypeConfigProvider.settings).testMode;
        boolean isTestPlacement = TestModeResolver.resolve(AdTypeConfigProvider.settings).testPlacement;
        // The banner cache report config is passed only when bannerSettings is non-null, otherwise
        // null. The general adSettings config is read unconditionally, so
        // AdTypeConfigProvider.adSettings must be set before the first banner request. The ad type
        // passed on is AdFormats.toAdType(adFormat2), and the promise cache entry for this format
        // is created on demand by getOrCreate.
        var adEntityRequest = new AdRequestFactory3(placementId, AdFormats.toAdType(adFormat2), isTestMode, isTestPlacement, this.adSimulationSource, this.configProvider, this.adSettings, this.networkRegistry, this.eventLogger, size, this.timeProvider, this.connectionMonitor, new AdCountMapBuilder(this.adapterResolver), new AdWaterfallResolver(AdTypeConfigProvider.adSettings.cacheReportConfig, AdTypeConfigProvider.bannerSettings != null ? AdTypeConfigProvider.bannerSettings.cacheReportConfig : null, this.adapterResolver.getOrCreate(adFormat2), ServiceLocator.mediationOutboundQueue.find(adFormat2)), this.bannerFactory, this.nativeLogger, this.abTestService);
        // The waterfall source follows the developer ad-simulation flag at call time: the
        // simulation repository when enabled, the default one otherwise. Two separate
        // AdRequestFactory2 objects wrap the same loaderFactory, one inside the load handler and
        // one passed directly to the executor.
        return new WaterfallExecutor(
                placementId,
                adEntityRequest,
                DeveloperSettingsHelper.INSTANCE.getAdSimulationEnabled() ? this.simulationWaterfall : this.defaultWaterfall,
                this.adStateHolder,
                this.adRequestFactory,
                this.loaderFactory,
                sessionId,
                adLoadContext,
                AdFormats.toAdType(adFormat2),
                ServiceLocator.createBannerLoadHandler(
                        this.adRequestFactory,
                        sessionId,
                        adFormat2,
                        size,
                        new ForwardingHandler(this.adapterResolver.getOrCreate(adFormat2)),
                        new AdRequestFactory2(this.loaderFactory)),
                new AdRequestFactory2(this.loaderFactory)
        );
    }
}
