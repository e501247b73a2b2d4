package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.Native;

public abstract class NativeSizeSwitchMap3 {
    /**
     * Maps native sizes to switch labels 1 and 2; sizes missing at runtime are skipped and stay 0.
     */
    public static final int[] $SwitchMap$com$drabenex$xmediator$core$api$Native$Size;

    static {
        int[] sizes = new int[Native.Size.values().length];
        try {
            sizes[Native.Size.COMPACT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            sizes[Native.Size.STANDARD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$drabenex$xmediator$core$api$Native$Size = sizes;
    }
}
