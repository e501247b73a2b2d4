/*
 * Maps each ad format to a readable label and to the AdType used for requests. Neither when has an
 * else branch, so a new format, banner size or full-screen type stops compilation until it is
 * handled here.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/** Names and ad types of the ad formats. */
internal object AdFormats {
    /**
     * Every Adaptive banner gets the same label whatever its dimensions, because Adaptive is
     * matched by type, not by value.
     */
    @JvmStatic
    fun describe(format: AdFormat2): String = when (format) {
        is AdFormat2.Banner -> when (format.size) {
            BannerSize.Mrec -> "Banner MREC"
            BannerSize.Phone -> "Banner Phone"
            BannerSize.Tablet -> "Banner Tablet"
            is BannerSize.Adaptive -> "Banner Adaptive"
        }
        is AdFormat2.FullScreen -> when (format.type) {
            InterstitialConfig -> "Interstitial"
            RewardedConfig -> "Rewarded"
            AppOpenConfig -> "App Open"
        }
        is AdFormat2.NativeSize -> when (format.size) {
            AdFormat2.NativeSize.Size.COMPACT -> "Native Compact"
            AdFormat2.NativeSize.Size.STANDARD -> "Native Standard"
        }
    }

    /**
     * Only full-screen formats branch further; for example, RewardedConfig gives REWARDED.
     */
    @JvmStatic
    fun toAdType(format: AdFormat2): AdType = when (format) {
        is AdFormat2.Banner -> AdType.BANNER
        is AdFormat2.FullScreen -> when (format.type) {
            AppOpenConfig -> AdType.APP_OPEN
            InterstitialConfig -> AdType.INTERSTITIAL
            RewardedConfig -> AdType.REWARDED
        }
        is AdFormat2.NativeSize -> AdType.NATIVE
    }
}
