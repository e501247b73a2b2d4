/*
 * Builds a lookup table from native size enum ordinals to switch case numbers. COMPACT maps to 1,
 * STANDARD maps to 2, and any other size stays 0. Each assignment is guarded against
 * NoSuchFieldError, so a missing constant leaves its slot at 0.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class NativeSizeSwitchMap3 {
    public static final int[] $SwitchMap$com$drabenex$xmediator$core$api$Native$Size;

    static {
        int[] sizes = new int[AdFormat2.NativeSize.Size.values().length];
        try {
            sizes[AdFormat2.NativeSize.Size.COMPACT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            sizes[AdFormat2.NativeSize.Size.STANDARD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$drabenex$xmediator$core$api$Native$Size = sizes;
    }
}
