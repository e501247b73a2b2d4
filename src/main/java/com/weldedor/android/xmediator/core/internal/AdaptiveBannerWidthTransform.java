/*
 * Turns an ad width into a value by dividing it by one of three divisors picked by width band and
 * rounding, or returns 0 when the toggle is off.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

import kotlin.math.MathKt;

public final class AdaptiveBannerWidthTransform implements IntTransform {

    @Override
    public int apply(int adWidth) {
        if (!XMediatorToggles.INSTANCE.isAppLovinAdaptiveBannerEnabled$com_weldedor_android_xmediator_core()) {
            return 0;
        } else if (adWidth >= 600) {
            return MathKt.roundToInt(adWidth / 8.088889f);
        } else if (adWidth > 450) {
            return MathKt.roundToInt(adWidth / 7.8f);
        } else {
            return MathKt.roundToInt(adWidth / 6.4f);
        }
    }
}
