/*
 * Computes the timestamp a given number of hours before now and also exposes that as a Function1;
 * the result comes from System.currentTimeMillis, not from the lazily created clock.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;

public abstract class TimeWindows {
    public static final Lazy clock = LazyKt.lazy(TimeWindows::createClock);
    public static final Function1<Integer, Long> fourDaysAgoToMillis = (Function1<Integer, Long>) TimeWindows::hoursAgo;

    public static final long hoursAgo(int hours) {
        // forces the shared clock's initialization
        clock.getValue();
        // The int hours is widened to long before the multiply, so 96 hours gives 345,600,000 ms
        // without overflow.
        return System.currentTimeMillis() - hours * 3600000L;
    }

    public static final SystemClock2 createClock() {
        return new SystemClock2();
    }
}
