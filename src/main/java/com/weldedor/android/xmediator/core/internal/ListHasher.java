/*
 * Hash helper: adds a seed to a list's hashCode, then multiplies.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.List;

public abstract class ListHasher {
    public static int combineHash(List list, int seed, int multiplier) {
        return (list.hashCode() + seed) * multiplier;
    }
}
