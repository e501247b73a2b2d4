/*
 * Lookup array indexed by the ordinal of AdFormat2.NativeSize.Size. COMPACT maps to 1, STANDARD to
 * 2, and any other constant keeps 0, so a switch can branch on these small fixed numbers. A
 * constant missing at runtime is skipped by the catch.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class ExpirationListenerSlot {
    public static final int[] $SwitchMap$com$drabenex$xmediator$core$api$Native$Size;

    static {
        int[] ordinals = new int[AdFormat2.NativeSize.Size.values().length];
        try {
            ordinals[AdFormat2.NativeSize.Size.COMPACT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[AdFormat2.NativeSize.Size.STANDARD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$drabenex$xmediator$core$api$Native$Size = ordinals;
    }
}
