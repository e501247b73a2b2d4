/*
 * Maps each AdType ordinal to a case number from 1 (APP_OPEN) to 5 (NATIVE), so switches can
 * branch on a fixed int; a constant not listed stays 0.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

public abstract class AdTypeSwitchMap {

    public static final int[] $SwitchMap$com$drabenex$xmediator$core$domain$waterfall$entities$request$AdType;

    static {
        // Sized by the enum present at run time, and each try drops NoSuchFieldError, so a
        // constant missing at run time leaves its slot 0 instead of failing class init.
        int[] iArr = new int[AdType.values().length];
        try {
            iArr[AdType.APP_OPEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[AdType.BANNER.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            iArr[AdType.INTERSTITIAL.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            iArr[AdType.REWARDED.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            iArr[AdType.NATIVE.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
        $SwitchMap$com$drabenex$xmediator$core$domain$waterfall$entities$request$AdType = iArr;
    }
}
