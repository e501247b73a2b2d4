/*
 * Lookup table from each Level's ordinal to a case number from 1 to 5 (DEBUG, INFO, WARN, ERROR,
 * NONE), used by switch statements over Level.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Level;

public abstract class LogLevelMapping {
    public static final int[] $SwitchMap$com$drabenex$xmediator$core$utils$logging$Level;

    static {
        int[] mapping = new int[Level.values().length];
        // A Level constant missing at runtime throws NoSuchFieldError, which is caught, so its
        // slot stays 0 and the other entries still fill in.
        try {
            mapping[Level.DEBUG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Level.INFO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Level.WARN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Level.ERROR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Level.NONE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$drabenex$xmediator$core$utils$logging$Level = mapping;
    }
}
