/*
 * Holds mutable process-wide defaults in an object, so every reader sees whatever was last
 * assigned. The initial values apply until something replaces them. The delegated uiSettings and
 * adConfig read and write the same storage as initSettings and adSettings. eventFilterFor builds a
 * per-ad-type filter from the current sampling anew on each call.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Process-wide settings applied at init and read by the engine: the host's init settings, the
 * events config (sampling and batch policy), the ad repository config and the pacing timeouts.
 */
internal object EventDefaults : MarkerPort {
    /** The InitSettings the host passed to startWith; test and verbose are resolved from it. */
    var initSettings: InitSettings = InitSettings()

    /** ConfigRepository's name for [initSettings]. */
    var uiSettings: InitSettings by ::initSettings

    /** Init response `events_config`; until then no sampling and a batch of one event, or 5 s idle. */
    var events: EventsSettings = EventsSettings(null, BatchNotifierConfiguration(emptyList(), 1, 5000L, false))

    /** Init, auction and pacing sleep timeouts in milliseconds. */
    var config: InitParams = InitParams(5000L, 5000L, 10000L)

    /** The retry backoff of failed loads: 5 s, doubling on each retry, at most 120 s, until init's `retry_load` replaces it. */
    var defaultBackoff = RetryConfig(5000, 2.0f, 120_000)

    /**
     * JvmField exposes this to Java as a plain static field with no accessors. It starts with an
     * empty list and three nulls.
     */
    @JvmField
    var adSettings: AdRepositoryConfig = AdRepositoryConfig(emptyList(), null, null, null)

    /** ConfigRepository's name for [adSettings]. */
    var adConfig: AdRepositoryConfig by ::adSettings

    /**
     * Null until assigned, so readers must handle the unset case.
     */
    var bannerSettings: InstanceCachingConfig? = null

    /** The init response's partners: the networks and how each bids (`mode`, `bid_config`). */
    @JvmStatic
    var adSpaces: List<Partner> = emptyList()

    /**
     * The events of this ad type that are reported: those of its sampling list, or all of them when
     * there is no sampling or no list for the type.
     */
    fun eventFilterFor(adType: AdType): AdMatcher {
        // With no sampling config at all, as in the initial events value, every event is accepted.
        val sampling = events.sampling ?: return AlwaysAcceptFilter()
        // The when has no else, so adding an AdType fails to compile until it is mapped here.
        val sampled = when (adType) {
            AdType.APP_OPEN -> sampling.appOpen
            AdType.BANNER -> sampling.banner
            AdType.INTERSTITIAL -> sampling.interstitial
            // Example: a rewarded list gives rewarded ads a ListBasedFilter over it, while a null
            // banner list lets every banner event through.
            AdType.REWARDED -> sampling.rewarded
            AdType.NATIVE -> sampling.native
        }
        // A null list means no restriction for this type; an empty list reports nothing.
        return sampled?.let { ListBasedFilter(it) } ?: AlwaysAcceptFilter()
    }
}
