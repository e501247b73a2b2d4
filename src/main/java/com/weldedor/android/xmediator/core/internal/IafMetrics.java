/*
 * Immutable value object of four long counters whose equality, hashing and text all use every
 * counter. The values are stored as given, and nothing checks that shows equals showsWithTarget
 * plus showsWithoutTarget.
 */
package com.weldedor.android.xmediator.core.internal;

/** 
 * Counts of loads and shows, split into shows with and without a target.
 */
public final class IafMetrics {

    public final long loads;
    public final long shows;
    public final long showsWithTarget;
    public final long showsWithoutTarget;

    public IafMetrics(final long loads, final long shows, final long showsWithTarget, final long showsWithoutTarget) {
        this.loads = loads;
        this.shows = shows;
        this.showsWithTarget = showsWithTarget;
        this.showsWithoutTarget = showsWithoutTarget;
    }

    /**
     * Two instances are equal only when all four counters match.
     */
    @Override
    public final boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof IafMetrics)) return false;
        final IafMetrics that = (IafMetrics) other;
        if (loads != that.loads) return false;
        if (shows != that.shows) return false;
        if (showsWithTarget != that.showsWithTarget) return false;
        return showsWithoutTarget == that.showsWithoutTarget;
    }

    /**
     * Folds all four counters with multiplier 31, so equal objects always hash alike, as equals
     * requires.
     */
    @Override
    public final int hashCode() {
        int result = Long.hashCode(loads) * 31;
        result = HashCombiner2.combineHash(shows, result, 31);
        result = HashCombiner2.combineHash(showsWithTarget, result, 31);
        return result + Long.hashCode(showsWithoutTarget);
    }

    /**
     * The text starts with "IAFMetrics(loads=", not the class name, so anything searching logs
     * must match that prefix.
     */
    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("IAFMetrics(loads=").append(loads).append(", shows=").append(shows).append(", showsWithTarget=").append(showsWithTarget).append(", showsWithoutTarget=");
        return StringBuilderHelper.appendLongAndChar(sb, showsWithoutTarget, ')');
    }
}
