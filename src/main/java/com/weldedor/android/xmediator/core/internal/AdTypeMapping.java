/*
 * Lookup table from each AdType constant's ordinal to a fixed case number from 1 to 5, used by
 * switch statements over AdType.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

public abstract class AdTypeMapping {
    public static final int[] $SwitchMap$com$drabenex$xmediator$core$domain$waterfall$entities$request$AdType;

    static {
        int[] mapping = new int[AdType.values().length];
        // Each entry sits in its own try, so an AdType constant missing at runtime
        // (NoSuchFieldError) leaves its slot at 0 and the other entries still fill in.
        try {
            mapping[AdType.BANNER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[AdType.INTERSTITIAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[AdType.REWARDED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[AdType.APP_OPEN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[AdType.NATIVE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$drabenex$xmediator$core$domain$waterfall$entities$request$AdType = mapping;
    }
}
