/*
 * Builds a lookup table from each AdType ordinal to a dense case number, BANNER 1, INTERSTITIAL 2,
 * REWARDED 3, APP_OPEN 4 and NATIVE 5, so code can switch on an ad type by indexing this array.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

public abstract class AdTypeSwitchMap2 {
    public static final int[] $SwitchMap$com$drabenex$xmediator$core$domain$waterfall$entities$request$AdType;

    static {
        // Sized to the runtime enum, so any constant not listed keeps the default 0 and matches no
        // case.
        int[] ordinals = new int[AdType.values().length];
        // Each assignment is guarded on its own, so a constant missing at runtime is skipped and
        // the others are still filled.
        try {
            ordinals[AdType.BANNER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[AdType.INTERSTITIAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[AdType.REWARDED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[AdType.APP_OPEN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[AdType.NATIVE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$drabenex$xmediator$core$domain$waterfall$entities$request$AdType = ordinals;
    }
}
