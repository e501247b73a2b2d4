package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.Native
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * The nested whens are exhaustive with no else, so a new size or variant fails to compile until it
 * gets a label.
 */
fun describe(format: AdFormat2): String = when (format) {
    is AdTypeVariant -> when (format.size) {
        MrecSize -> "Banner MREC"
        PhoneSize -> "Banner Phone"
        TabletSize -> "Banner Tablet"
        is AdaptiveSize -> "Banner Adaptive"
    }
    is FullscreenVariant -> when (format.size) {
        InterstitialConfig -> "Interstitial"
        RewardedConfig -> "Rewarded"
        AppOpenConfig -> "App Open"
    }
    is NativeSizeKey -> when (format.size) {
        Native.Size.COMPACT -> "Native Compact"
        Native.Size.STANDARD -> "Native Standard"
    }
}

/**
 * Every banner size maps to BANNER and every native size to NATIVE; only fullscreen depends on
 * size.
 */
fun toAdType(format: AdFormat2): AdType = when (format) {
    is AdTypeVariant -> AdType.BANNER
    is FullscreenVariant -> when (format.size) {
        AppOpenConfig -> AdType.APP_OPEN
        InterstitialConfig -> AdType.INTERSTITIAL
        RewardedConfig -> AdType.REWARDED
    }
    is NativeSizeKey -> AdType.NATIVE
}
