/*
 * Reads time from SystemClock.uptimeMillis, which pauses while the device sleeps.
 */
package com.weldedor.android.xmediator.core.internal;

import android.os.SystemClock;

public final class UptimeClock implements Clock {
    @Override
    public final long now() {
        return SystemClock.uptimeMillis();
    }
}
