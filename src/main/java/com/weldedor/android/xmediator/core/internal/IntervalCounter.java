/*
 * Holds two fixed long values, first and second, plus a mutable counter that starts at zero.
 */
package com.weldedor.android.xmediator.core.internal;

public final class IntervalCounter {

    public final long second;
    public final long first;
    public long counter;

    public IntervalCounter(final long first, final long second) {
        this.first = first;
        this.second = second;
    }
}
