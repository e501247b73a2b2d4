/*
 * Builds an ItemRepository for an ad key. If the banner settings hold no configuration for the
 * key, it returns the repository from ServiceLocator.statsLazy. Otherwise it picks the listener
 * set matching the key's kind and size. It then wraps that set, the purchase callback and the
 * configuration's maxSize in an InstanceCache2. The listener sets are companion values, so one set
 * per kind and size is shared by every factory.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.Native

private class AdConfigFactory(
    placeholder: Placeholder,
) {
    fun resolveLoader(adKey: AbstractKey): ItemRepository {
        // A null bannerSettings, null configurations or a missing entry for this key all return
        // the fallback before any listener set is touched.
        val config =
            EventDefaults.bannerSettings
                ?.configurations
                ?.get(adKey)
                ?: return ServiceLocator.statsLazy.value as ItemRepository

        // This when and the inner ones are expressions with no else branch, so they must cover
        // every case; a new key class or size needs its own branch here.
        val listeners =
            when (adKey) {
                is ResultKey ->
                    when (adKey.key) {
                        InterstitialConfig -> interstitialConfig.value
                        RewardedConfig -> rewardedConfig.value
                        AppOpenConfig -> appOpenConfig.value
                    }

                is AdTypeVariant ->
                    when (adKey.marker) {
                        // TabletSize, MrecSize and BannerConfig are matched by equality, while
                        // AdaptiveSize is matched by type, so every adaptive marker shares one
                        // listener set.
                        TabletSize -> bannerTabletConfig.value
                        MrecSize -> bannerMrecConfig.value
                        BannerConfig -> bannerPhoneConfig.value
                        is AdaptiveSize -> bannerAdaptiveConfig.value
                    }

                is NativeSizeKey ->
                    when (adKey.size) {
                        Native.Size.COMPACT -> nativeCompactConfig.value
                        Native.Size.STANDARD -> nativeStandardConfig.value
                    }
            }

        val callback = ServiceLocator.purchaseLazy.value as Callback
        val maxSize = config.maxSize
        // Only maxSize comes from the per-key configuration; the callback is the same located
        // value for every key.
        return InstanceCache2(listeners, callback, maxSize)
    }

    /**
     * Each lazy builds its set on first access and keeps it; Kotlin's default lazy is
     * synchronized, so concurrent first calls still create a single set.
     */
    companion object {
        private val interstitialConfig =
            lazy { SortedListenerSet("Interstitial_Config") }
        private val rewardedConfig =
            lazy { SortedListenerSet("Rewarded_Config") }
        private val appOpenConfig =
            lazy { SortedListenerSet("AppOpen_Config") }
        private val bannerPhoneConfig =
            lazy { SortedListenerSet("BannerPhone_Config") }
        private val bannerTabletConfig =
            lazy { SortedListenerSet("BannerTablet_Config") }
        private val bannerMrecConfig =
            lazy { SortedListenerSet("BannerMrec_Config") }
        private val bannerAdaptiveConfig =
            lazy { SortedListenerSet("BannerAdaptive_Config") }
        private val nativeCompactConfig =
            lazy { SortedListenerSet("Native_Compact_Config") }
        private val nativeStandardConfig =
            lazy { SortedListenerSet("Native_Standard_Config") }
    }
}
