/*
 * Rounds a double to two decimals through an int: 1.236 becomes 1.24.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.math.MathKt;

public abstract class Rounding {
    
    public static final double roundToCents(double value) {
        return ((double) MathKt.roundToInt(value * 100.0)) / 100.0;
    }
}
