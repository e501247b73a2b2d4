/*
 * Immutable pair of minimum and maximum cache limits, compared by value on both fields.
 */
package com.weldedor.android.xmediator.core.internal;

/**
 * Minimum and maximum cache limits.
 */
public final class CacheRange {
    public final int min;
    public final int max;

    public CacheRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CacheRange)) {
            return false;
        }
        CacheRange other = (CacheRange) o;
        if (min != other.min) {
            return false;
        }
        return max == other.max;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier combine: min 2 and max 5 hash to 2*31+5 = 67.
        int result = Integer.hashCode(min) * 31;
        return Integer.hashCode(max) + result;
    }

    @Override
    public final String toString() {
        // Prints as Cache(min=2, max=5); the helper appends max and the closing parenthesis.
        return StringBuilderHelper.appendLongAndChar(new StringBuilder("Cache(min=").append(min).append(", max="), max, ')');
    }
}
