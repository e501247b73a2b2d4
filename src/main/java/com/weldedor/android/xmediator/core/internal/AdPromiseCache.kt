/*
 * Builds one cache source per ad space and keeps it in a map held by the companion object, so all
 * AdPromiseCache instances share its entries. On a miss, getOrCreate names a SortedListenerSet by
 * format and by size or type. It then takes the bidding max from the matching ad type config and
 * builds an AdInstanceCache with the factory's policy.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.banner.BannerSize
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds promises of ads.
 */
internal class AdPromiseCache(
    private val config: AdConfigProvider,
    private val provider: ConfigFactory
) {
    companion object {
        /**
         * Keyed by adSpace.toString(), so ad spaces with equal string forms share one entry.
         */
        private val cache = ConcurrentHashMap<String, AdCacheSource>()
    }

    /**
     * Provides the promise for the desired ad type
     */
    fun getOrCreate(adSpace: AdFormat2): AdCacheSource {
        // If it has already been created, return that instance
        cache[adSpace.toString()]?.let {
            return it
        }

        // The when is used as a value, so it must cover every case; a new format, size or type
        // needs its own branch here.
        val key: SortedListenerSet<RankedBid> = when (adSpace) {
            is AdFormat2.Banner -> {
                when (adSpace.size) {
                    BannerSize.Mrec ->
                        SortedListenerSet("BannerMrec")

                    BannerSize.Tablet ->
                        SortedListenerSet("BannerTablet")

                    BannerSize.Phone ->
                        SortedListenerSet("BannerPhone")

                    is BannerSize.Adaptive ->
                        SortedListenerSet("BannerAdaptive")
                }
            }

            is AdFormat2.FullScreen -> {
                when (adSpace.type) {
                    InterstitialConfig ->
                        SortedListenerSet("Interstitial")

                    RewardedConfig ->
                        SortedListenerSet("Rewarded")

                    AppOpenConfig ->
                        SortedListenerSet("AppOpen")
                }
            }

            is AdFormat2.NativeSize -> {
                when (adSpace.size) {
                    AdFormat2.NativeSize.Size.COMPACT ->
                        SortedListenerSet("NativeCompact")

                    AdFormat2.NativeSize.Size.STANDARD ->
                        SortedListenerSet("NativeStandard")
                }
            }
        }

        // Configured value for this ad space, 10 when there is none
        val adSpaceName = adSpace.toString()
        val biddingConfig = EventDefaults.adSettings.adTypeConfigs
            .firstOrNull { it.adType.toString() == adSpaceName }
            ?.bidding
        val ecpm = biddingConfig?.max ?: 10

        // The newly created promise
        val promiseResult = AdInstanceCache(
            key,
            ecpm,
            adSpace,
            config,
            (provider as DefaultConfigFactoryHolder).policyFor(adSpace)
        )

        // Stored under the same key read at the top, so later calls for this ad space return this
        // instance.
        cache[adSpace.toString()] = promiseResult

        return promiseResult
    }
}
