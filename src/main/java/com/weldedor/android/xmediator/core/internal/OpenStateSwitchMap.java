/*
 * Lookup table that gives case numbers to switches over OpenState, indexed by ordinal slot.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class OpenStateSwitchMap {
    public static final int[] $SwitchMap$com$weldedor$android$xmediator$core$internal$OpenState;

    static {
        // The table is sized to the number of OpenState constants. Slots 0, 2 and 1 receive case
        // numbers 1, 2 and 3 in turn, and any other slot stays 0.
        int[] mapping = new int[OpenState.values().length];
        try {
            OpenState state = OpenState.Open;
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            OpenState state = OpenState.Open;
            mapping[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            OpenState state = OpenState.Open;
            mapping[1] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$weldedor$android$xmediator$core$internal$OpenState = mapping;
    }
}
