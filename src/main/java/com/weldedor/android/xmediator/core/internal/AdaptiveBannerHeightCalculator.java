/*
 * Maps a container width in dp to an adaptive banner height. It returns 0 when the toggle is off.
 * Otherwise it scales the 728x90, 468x60 or 320x50 shape by width, with fixed heights 81 and 68
 * between bands.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

import kotlin.math.MathKt;

public final class AdaptiveBannerHeightCalculator implements IntTransform {
    @Override
    public final int apply(int containerWidthDp) {
        if (!XMediatorToggles.INSTANCE.isAdMobAdaptiveBannerEnabled$com_weldedor_android_xmediator_core()) {
            return 0;
        } else if (containerWidthDp > 655) {
            // For example, a width of 700 gives 700 / 728 * 90 = 86.5, which rounds to 87.
            return MathKt.roundToInt((containerWidthDp / 728.0F) * 90.0F);
        } else if (containerWidthDp > 632) {
            return 81;
        } else if (containerWidthDp > 526) {
            return MathKt.roundToInt((containerWidthDp / 468.0F) * 60.0F);
        } else {
            return containerWidthDp > 432 ? 68 : MathKt.roundToInt((containerWidthDp / 320.0F) * 50.0F);
        }
    }
}
