/*
 * Implements the clock with wall time in milliseconds since the epoch.
 */
package com.weldedor.android.xmediator.core.internal;

public final class SystemClock2 implements Clock {
    @Override
    public final long now() {
        return System.currentTimeMillis();
    }
}
