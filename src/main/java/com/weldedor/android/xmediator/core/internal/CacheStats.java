/*
 * Value type for a cache's ad count; equality, hashing and the text form all come from that one
 * count.
 */
package com.weldedor.android.xmediator.core.internal;

public final class CacheStats {
    public final int adCount;

    public CacheStats(int adCount) {
        this.adCount = adCount;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CacheStats)) {
            return false;
        }
        CacheStats adCacheStats = (CacheStats) obj;


        return adCount == adCacheStats.adCount;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the count itself, so equal counts always hash the same.
        return Integer.hashCode(adCount);
    }

    @Override
    public final String toString() {
        return StringBuilders.appendPair(new StringBuilder("CacheStats(adCount="), adCount, ')');
    }
}
