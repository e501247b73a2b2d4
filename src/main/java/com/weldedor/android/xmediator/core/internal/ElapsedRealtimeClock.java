/*
 * Supplies SystemClock.elapsedRealtime, in milliseconds since boot including deep sleep, as a
 * shared Kotlin no-argument function.
 */
package com.weldedor.android.xmediator.core.internal;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;

public final class ElapsedRealtimeClock implements Function0<Long> {
    public static final ElapsedRealtimeClock instance = new ElapsedRealtimeClock();

    public final Long invoke() {
        return SystemClock.elapsedRealtime();
    }
}
