/*
 * Holds one clock, created at construction, that reads system wall time in milliseconds.
 */
package com.weldedor.android.xmediator.core.internal;

public final class ClockHolder {

    public final Clock clock;

    public ClockHolder(PlaceholderHandler placeholderHandler) {
        this.clock = new SystemClock2();
    }
}
