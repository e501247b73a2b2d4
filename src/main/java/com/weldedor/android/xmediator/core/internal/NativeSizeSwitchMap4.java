/*
 * Builds a lookup from NativeSize.Size ordinals to switch case numbers: COMPACT to 1, STANDARD to
 * 2, and any other ordinal 0.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class NativeSizeSwitchMap4 {
    public static final int[] $SwitchMap$com$drabenex$xmediator$core$api$Native$Size;

    // Maps Native.Size ordinals to switch case indices.
    static {
        int[] mapping = new int[AdFormat2.NativeSize.Size.values().length];
        // Each assignment is guarded, so a constant missing at run time leaves its slot 0 instead
        // of failing class initialization.
        try {
            mapping[AdFormat2.NativeSize.Size.COMPACT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[AdFormat2.NativeSize.Size.STANDARD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$drabenex$xmediator$core$api$Native$Size = mapping;
    }
}
