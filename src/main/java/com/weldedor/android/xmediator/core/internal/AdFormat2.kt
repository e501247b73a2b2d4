/*
 * Models an ad format as one of three kinds: a banner with a size, a full-screen ad with a type,
 * or a native ad with a size. The companion keeps one shared instance per case, and toString gives
 * each case a short code. The when expressions in toString cover every case, so a new size or type
 * needs its own code there.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.banner.BannerSize

sealed class AdFormat2 {
    class Banner(val size: BannerSize) : AdFormat2()
    class FullScreen(val type: FullScreenType) : AdFormat2()
    class NativeSize(val size: Size) : AdFormat2() {
        /** Native ad sizes; stands for the core API's Native.Size, which comes with the native ad class. */
        enum class Size { COMPACT, STANDARD }
    }

    /**
     * These are plain classes, so equality is by reference, and a freshly built Banner is not
     * equal to the shared one.
     */
    companion object {
        @JvmField val apo = FullScreen(AppOpenConfig)
        @JvmField val itt = FullScreen(InterstitialConfig)
        @JvmField val rew = FullScreen(RewardedConfig)
        @JvmField val banMrec = Banner(BannerSize.Mrec)
        @JvmField val banPhone = Banner(BannerSize.Phone)
        @JvmField val banTablet = Banner(BannerSize.Tablet)
        /**
         * toString maps every Adaptive value to ban-adaptive, whatever it holds.
         */
        @JvmField val banAdaptive = Banner(BannerSize.Adaptive(null))
        @JvmField val nativeCompact = NativeSize(NativeSize.Size.COMPACT)
        @JvmField val nativeStandard = NativeSize(NativeSize.Size.STANDARD)
    }

    override fun toString() = when (this) {
        is Banner -> when (size) {
            BannerSize.Mrec -> "ban-mrec"
            BannerSize.Phone -> "ban-phone"
            BannerSize.Tablet -> "ban-tablet"
            is BannerSize.Adaptive -> "ban-adaptive"
        }
        is FullScreen -> when (type) {
            AppOpenConfig -> "apo"
            InterstitialConfig ->"itt"
            RewardedConfig -> "rew"
        }
        is NativeSize -> when (size) {
            NativeSize.Size.COMPACT -> "nat_c"
            NativeSize.Size.STANDARD -> "nat_s"
        }
    }
}
