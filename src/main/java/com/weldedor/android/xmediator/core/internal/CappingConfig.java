/*
 * Immutable triple of an initial delay in milliseconds, a limit and a base, compared by value
 * across all three fields.
 */
package com.weldedor.android.xmediator.core.internal;

public final class CappingConfig {
    public final long initialDelayMillis;
    public final int limit;
    public final int base;

    public CappingConfig(long initialDelayMillis, int limit, int base) {
        this.initialDelayMillis = initialDelayMillis;
        this.limit = limit;
        this.base = base;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CappingConfig)) {
            return false;
        }
        CappingConfig other = (CappingConfig) o;
        if (initialDelayMillis != other.initialDelayMillis) {
            return false;
        }
        if (limit != other.limit) {
            return false;
        }
        return base == other.base;
    }

    @Override
    public final int hashCode() {
        int result = Long.hashCode(initialDelayMillis) * 31;
        // Folds the fields in declaration order with multiplier 31: delay 1000, limit 3 and base 2
        // give (1000*31+3)*31+2 = 961095.
        int combined = (result + Integer.hashCode(limit)) * 31;
        return Integer.hashCode(base) + combined;
    }

    @Override
    public final String toString() {
        // The printed label is Retry rather than the class name, e.g.
        // Retry(initialDelayMillis=1000, limit=3, base=2).
        return StringBuilderHelper.appendLongAndChar(new StringBuilder("Retry(initialDelayMillis=").append(initialDelayMillis)
                .append(", limit=").append(limit).append(", base="), base, ')');
    }
}
