/*
 * A metrics marker that holds a clock, an uptime clock and a supplier reporting whether the
 * ad-repository foreground-clock metrics toggle is on.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

import kotlin.jvm.functions.Function0;

public final class ForegroundClockMetrics implements MetricsMarker {
    public final Function0 clockEnabled;
    public final UptimeClock source;
    public final Clock store;

    public ForegroundClockMetrics(Clock clock, UptimeClock uptimeClock) {
        // The toggle is read each time the supplier is invoked, not once at construction.
        Function0 function0 = ForegroundClockMetrics::isForegroundClockEnabled;
        // Only clock is null-checked; uptimeClock is stored as given.
        clock.getClass();
        this.store = clock;
        this.source = uptimeClock;
        this.clockEnabled = function0;
    }

    public static final boolean isForegroundClockEnabled() {
        return XMediatorToggles.INSTANCE.isAdRepoMetricsForegroundClockEnabled();
    }
}
