package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.Native
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds promises of ads.
 */
internal class AdPromiseCache(
    private val config: AdConfigProvider,
    private val provider: ConfigFactory
) {
    /**
     * This lives in the companion, so every AdPromiseCache instance shares one map. The map is
     * keyed by adSpace.toString(), so the first instance created for a space is returned later
     * even if another instance holds a different config or provider.
     */
    companion object {
        private val cache = ConcurrentHashMap<String, AdInstance>()
    }

    /**
     * Provides the promise for the desired ad type
     */
    fun getOrCreate(adSpace: AbstractKey): AdInstance {
        // If it has already been created, return that instance
        cache[adSpace.toString()]?.let {
            // A cached instance is returned as is. Key, ecpm and provider are not recomputed.
            return it
        }

        // The ad space class and its typeInfo pick the listener set name, for example a BannerAd2
        // with MrecSize gives "BannerMrec".
        val key = when (adSpace) {
            is BannerAd2 -> {
                when (adSpace.typeInfo) {
                    MrecSize ->
                        SortedListenerSet("BannerMrec")

                    TabletSize ->
                        SortedListenerSet("BannerTablet")

                    BannerConfig ->
                        SortedListenerSet("BannerPhone")

                    is AdaptiveSize ->
                        SortedListenerSet("BannerAdaptive")
                }
            }

            is ResultKey -> {
                when (adSpace.typeInfo) {
                    InterstitialConfig ->
                        SortedListenerSet("Interstitial")

                    RewardedConfig ->
                        SortedListenerSet("Rewarded")

                    AppOpenConfig ->
                        SortedListenerSet("AppOpen")
                }
            }

            is NativeSizeKey -> {
                when (adSpace.typeInfo) {
                    Native.Size.COMPACT ->
                        SortedListenerSet("NativeCompact")

                    Native.Size.STANDARD ->
                        SortedListenerSet("NativeStandard")
                }
            }
        }

        // Configured value for this ad space, 10 when there is none
        val adSpaceName = adSpace.toString()
        val biddingConfig = AdSpaceRegistry.configuration.adSpaces
            .firstOrNull { it.adSpace.toString() == adSpaceName }
            ?.biddingConfig
        // If the space is unconfigured or has no max, the value is 10.
        val ecpm = biddingConfig?.max ?: 10

        // The newly created promise
        val promiseResult = AdInstanceCache(
            key,
            ecpm,
            adSpace,
            config,
            provider(adSpace)
        )

        // Stored under the same string key that the lookup above reads.
        cache[adSpace.toString()] = promiseResult

        return promiseResult
    }
}
