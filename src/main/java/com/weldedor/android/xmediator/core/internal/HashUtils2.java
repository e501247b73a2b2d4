/*
 * Mixes a float's hash with a seed and then multiplies: (hash + seed) * mult.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class HashUtils2 {
    public static int combineHash(float f, int seed, int mult) {

        return (Float.hashCode(f) + seed) * mult;
    }
}
