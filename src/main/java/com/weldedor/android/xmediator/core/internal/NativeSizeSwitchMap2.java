/*
 * Maps native size ordinals to case numbers, COMPACT to 1 and STANDARD to 2. Any other size stays
 * 0, and a constant missing at runtime is skipped by catching NoSuchFieldError.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class NativeSizeSwitchMap2 {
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
