/*
 * Builds a per-ad-format snapshot of settings, cached bids and placement states for an inspector,
 * and lets that inspector pop, edit, show and observe cached ads. getConfigurations walks the ad
 * type configs in EventDefaults.adSettings. For each format it reads the AdInstanceCache from
 * adCacheServiceFactory and the AdFillerService from adRepositoryFillerServiceFactory, then merges
 * them with placement names from placementRepository into one ConfigInfo. popCache and popEditAd
 * take one instance out of a format's cache; popCache may launch a refill on coroutineScope, while
 * popEditAd puts back an edited copy. subscribedServices records which caches already carry an
 * observer, so subscribe and unsubscribe must pair up.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain

import android.app.Activity
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.weldedor.android.xmediator.core.internal.AdCacheSource
import com.weldedor.android.xmediator.core.internal.AdFillerService
import com.weldedor.android.xmediator.core.internal.AdFormat
import com.weldedor.android.xmediator.core.internal.AdFormat2
import com.weldedor.android.xmediator.core.internal.AdInstanceCache
import com.weldedor.android.xmediator.core.internal.AdPlacementState
import com.weldedor.android.xmediator.core.internal.AdPromiseCache
import com.weldedor.android.xmediator.core.internal.AdRepositoryFactory
import com.weldedor.android.xmediator.core.internal.AppOpenConfig
import com.weldedor.android.xmediator.core.internal.EntryListener
import com.weldedor.android.xmediator.core.internal.EventDefaults
import com.weldedor.android.xmediator.core.internal.InstanceInformation2
import com.weldedor.android.xmediator.core.internal.InterstitialConfig
import com.weldedor.android.xmediator.core.internal.RankedBid
import com.weldedor.android.xmediator.core.internal.RewardedConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every getOrCreate result is cast to the concrete AdInstanceCache or AdFillerService, so a
 * factory returning another implementation makes these methods throw ClassCastException at the
 * cast.
 */
internal class AdRepositoryInspectorDataProviderDefault(
    private val adCacheServiceFactory: AdPromiseCache,
    private val adRepositoryFillerServiceFactory: AdRepositoryFactory,
    private val placementRepository: PlacementRepository,
    private val coroutineScope: CoroutineScope,
) : AdRepositoryInspectorDataProvider {
    /**
     * Set semantics decide subscription: add returns false for a cache already present, and that
     * skips a second addObserver on it.
     */
    private val subscribedServices: MutableSet<AdCacheSource> = mutableSetOf()

    override suspend fun getConfigurations(): List<ConfigInfo> {
        // Settings are read again on every call, so the snapshot follows whatever adSettings holds
        // at that moment.
        val adSettings = EventDefaults.adSettings
        val configInfoList = mutableListOf<ConfigInfo>()
        for (adTypeConfig in adSettings.adTypeConfigs) {
            val adFormat = adTypeConfig.adType
            // getOrCreate may create a cache for a format that has not been used yet, which then
            // reports size zero and no instances.
            val cacheManager = (adCacheServiceFactory.getOrCreate(adFormat) as AdInstanceCache)
            val cacheSize = cacheManager.size
            // bidInfoList keeps the order that getAllInstances returns.
            val bids = cacheManager.getAllInstances()
            val filler = adRepositoryFillerServiceFactory.getOrCreate(adFormat) as AdFillerService
            // Per placement state, with the time converted to the elapsed time since it was recorded
            val placementStates =
                with(filler.state) {
                    // One now serves every placement of this format. The coerceAtLeast(0) keeps
                    // the age from going negative: now=1000 and time=1200 gives 0, not -200.
                    val now = clock.now()
                    placements.mapValues { (_, state) ->
                        AdPlacementState(state.status, state.priority, (now - state.time).coerceAtLeast(0))
                    }
                }
            val bidInfoList = mutableListOf<CachedItemInfo>()
            for (ranked in bids) {
                val placementId = ranked.placement.placementId
                // A lookup that throws becomes a null name, so one bad placement does not abort
                // the whole snapshot.
                val placementName =
                    runCatching { placementRepository.get(placementId)?.name }.getOrNull()
                bidInfoList.add(
                    element =
                        CachedItemInfo(
                            id = ranked.placement.id,
                            placementId = placementId,
                            placementName = placementName,
                            instanceId = ranked.instance.information.instanceId,
                            winnerPosition = ranked.placement.adapterInstancePosition,
                            adNetwork = ranked.instance.getMappedSubNetwork(),
                            mediation = ranked.instance.information.mediationKey.key,
                            ecpm = ranked.instance.ecpm.toDouble(),
                            priority = ranked.instance.information.priority,
                        ),
                )
            }
            // Eager placements come first, then lazy ones. An id listed in both appears twice,
            // once with each isEager value.
            val placements =
                adTypeConfig.run {
                    buildList {
                        eagerPlacements.forEach { da ->
                            val placementName =
                                runCatching {
                                    placementRepository.get(da)?.name
                                }.getOrNull()
                            // This is null when the filler holds no state for the placement, for
                            // example one that has never been dispatched.
                            val placementState = placementStates[da]
                            add(
                                PlacementInfo(
                                    id = da,
                                    name = placementName,
                                    isEager = true,
                                    single = flags(da).singleLoad,
                                    fillOnClose = flags(da).fillOnClose,
                                    state = placementState,
                                ),
                            )
                        }
                        lazyPlacements.forEach { da ->
                            val placementName =
                                runCatching {
                                    placementRepository.get(da)?.name
                                }.getOrNull()
                            val placementState = placementStates[da]
                            add(
                                PlacementInfo(
                                    id = da,
                                    name = placementName,
                                    isEager = false,
                                    single = flags(da).singleLoad,
                                    fillOnClose = flags(da).fillOnClose,
                                    state = placementState,
                                ),
                            )
                        }
                    }
                }
            // The prefetch bounds are copied unchanged from the bidding settings.
            val prefetchMin = adTypeConfig.bidding.min
            val prefetchMax = adTypeConfig.bidding.max

            val cachingTimeout = adTypeConfig.timing.parallelism

            // RetryInfo copies the capping delay, base and limit as they are, with no validation
            // of their ranges.
            val retryConfig =
                with(adTypeConfig.capping) {
                    RetryInfo(
                        initialDelayMillis = initialDelayMillis,
                        base = base,
                        limit = limit,
                    )
                }
            // Only full-screen formats get rules, picked by their subtype. The result is null when
            // adSettings.config is null, for banner and native formats, or when the picked list is
            // null.
            val iafRules: List<IAFRuleInfo>? =
                adSettings.config?.let { dr ->
                    when (adFormat) {
                        is AdFormat2.FullScreen ->
                            when (adFormat.type) {
                                InterstitialConfig -> dr.interstitial
                                RewardedConfig -> dr.rewarded
                                AppOpenConfig -> dr.appOpen
                            }
                        else -> null
                    }
                }
                    ?.run {
                        // Each rule's sequence keeps only its AdFormat2 entries; any other
                        // elements are dropped.
                        map { rule ->
                            IAFRuleInfo(
                                sequence = rule.sequence.filterIsInstance<AdFormat2>(),
                                minValueRatio = rule.minValueRatio,
                                requireTargetValue = rule.requireTargetValue,
                            )
                        }
                    }

            // --- Assemble and add ---
            configInfoList +=
                ConfigInfo(
                    adFormat,
                    prefetchMin,
                    prefetchMax,
                    cachingTimeout,
                    retryConfig,
                    iafRules,
                    placements,
                    cacheSize,
                    bidInfoList,
                )
        }
        // sortedBy is stable, so formats with equal priority keep the order of adSettings. For
        // example, interstitial (0) comes before rewarded (1), which comes before a phone banner
        // that is the initial size (10).
        return configInfoList.sortedBy { it.type.sortPriority() }
    }

    /**
     * Returns true only when placementId is one of the type's eager or lazy ids and its flags set
     * fillOnClose.
     */
    override fun isFillOnClose(
        type: AdFormat,
        placementId: String,
    ): Boolean {
        val adSettings = EventDefaults.adSettings
        val adTypeConfig = adSettings.findAdType(type)
        // An unknown placement id counts as not fill-on-close.
        return (adTypeConfig.eagerPlacements + adTypeConfig.lazyPlacements)
            .find { it == placementId }?.let { adTypeConfig.flags(it).fillOnClose } ?: false
    }

    /**
     * Does nothing when pop returns null, for example on an empty cache.
     */
    override fun popCache(type: AdFormat) {
        val cache = adCacheServiceFactory.getOrCreate(type) as AdInstanceCache
        val ad = cache.pop()
        if (ad != null) {
            ad.refreshLoadInfo()
            val placementId = ad.placement.placementId
            // The refill is launched, not awaited, so popCache returns before dispatch runs, and
            // dispatch failures are left to coroutineScope.
            if (isFillOnClose(type = type, placementId = placementId)) {
                coroutineScope.launch {
                    val filler = adRepositoryFillerServiceFactory.getOrCreate(type) as AdFillerService
                    filler.dispatch(placementId)
                }
            }
        }
    }

    /**
     * Replaces the popped instance with a copy that reuses its placement and loadable. The copy's
     * bid carries newEcpm and its information carries newPriority. An empty cache leaves
     * everything unchanged.
     */
    override fun popEditAd(
        type: AdFormat,
        newEcpm: Float,
        newPriority: Int,
    ) {
        val cache = adCacheServiceFactory.getOrCreate(type) as AdInstanceCache
        val ad = cache.pop()
        if (ad != null) {
            ad.refreshLoadInfo()
            val info = ad.placement
            val loadable = ad.loadable
            ad.refreshLoadInfo()
            val bid = ad.bid
            ad.refreshLoadInfo()
            val bidInfo = ad.bid.information
            // Every information field except priority is carried over, including the
            // information-level ecpm. Only the bid-level ecpm is replaced, at the copy below.
            val newInfo =
                InstanceInformation2(
                    instanceId = bidInfo.instanceId,
                    instanceName = bidInfo.instanceName,
                    className = bidInfo.className,
                    mediationKey = bidInfo.mediationKey,
                    reportSubNetwork = bidInfo.reportSubNetwork,
                    ecpm = bidInfo.ecpm,
                    notifyParams = bidInfo.notifyParams,
                    origin = bidInfo.origin,
                    priority = newPriority,
                )
            val newBid = bid.copy(information = newInfo, ecpm = newEcpm)
            val newAd = RankedBid(placement = info, loadable = loadable, bid = newBid)
            // The edited instance returns to the same cache; where it ranks depends on that
            // cache's ordering.
            cache.addInstance(newAd)
        }
    }

    /**
     * Only full-screen formats are shown. Banner and native formats return without doing anything.
     */
    override fun showAd(
        activity: Activity,
        type: AdFormat,
    ) {
        if (type is AdFormat2.FullScreen) {
            when (type.type) {
                InterstitialConfig -> XMediatorAds.interstitial.show(activity)
                RewardedConfig -> XMediatorAds.rewarded.show(activity)
                AppOpenConfig -> XMediatorAds.appOpen.show(activity)
            }
        }
    }

    /**
     * Gives the sort key: interstitial 0, rewarded 1, app open 2. The initial phone/tablet banner
     * gets 10, adaptive 12, native 20, the other phone/tablet banner 30 and Mrec 31.
     */
    internal fun AdFormat.sortPriority(): Int {
        return when (this) {
            is AdFormat2.FullScreen ->
                when (type) {
                    InterstitialConfig -> 0
                    RewardedConfig -> 1
                    AppOpenConfig -> 2
                }
            is AdFormat2.Banner -> {
                // The initial size is the first Phone or Tablet banner among the configured
                // formats, or Phone when none exists. With only a Tablet banner configured, Tablet
                // sorts at 10 and Phone at 30.
                val initialSize =
                    EventDefaults.adSettings.adTypeConfigs
                        .map { adTypeConfig -> adTypeConfig.adType }
                        .filterIsInstance<AdFormat2.Banner>()
                        .firstOrNull { bannerAd ->
                            bannerAd.size == BannerSize.Phone ||
                                bannerAd.size == BannerSize.Tablet
                        }
                        ?.size ?: BannerSize.Phone
                when (size) {
                    BannerSize.Phone -> if (initialSize == BannerSize.Phone) 10 else 30
                    BannerSize.Tablet -> if (initialSize == BannerSize.Tablet) 10 else 30
                    is BannerSize.Adaptive -> 12
                    BannerSize.Mrec -> 31
                }
            }
            is AdFormat2.NativeSize -> 20
        }
    }

    /**
     * A full snapshot is built here only to list the configured formats.
     */
    override suspend fun subscribeToCacheServices(delegate: EntryListener) {
        val infoList = getConfigurations()
        infoList.forEach { info ->
            val cacheService = adCacheServiceFactory.getOrCreate(info.type)
            // Membership is tracked per cache, not per delegate. Once a cache is in the set, later
            // calls skip it whatever delegate they pass.
            if (subscribedServices.add(cacheService)) {
                (cacheService as AdInstanceCache).addObserver(delegate)
            }
        }
    }

    /**
     * Removes delegate from every tracked cache, then forgets them all, so the next subscribe
     * attaches to each cache again.
     */
    override fun unsubscribeFromCacheServices(delegate: EntryListener) {
        subscribedServices.forEach { service ->
            (service as AdInstanceCache).removeObserver(delegate)
        }
        subscribedServices.clear()
    }
}
