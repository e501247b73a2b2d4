/*
 * Lookup table from AppLifecycleState slots to case numbers.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class LifecycleStateSwitchMap {
    public static final int[] $SwitchMap$com$weldedor$android$xmediator$core$internal$AppLifecycleState;

    static {
        int[] mapping = new int[AppLifecycleState.values().length];
        try {
            AppLifecycleState foreground = AppLifecycleState.Foreground;
            // Slot 1 gets case 1; every other slot keeps 0.
            mapping[1] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$weldedor$android$xmediator$core$internal$AppLifecycleState = mapping;
    }
}
