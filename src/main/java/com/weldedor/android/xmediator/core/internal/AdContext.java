/*
 * Holds per-request counters (retries, errors, requests), elapsed and timeout durations, a clock
 * taken from the session repository, and a start time fixed at construction.
 */
package com.weldedor.android.xmediator.core.internal;

import android.os.SystemClock;

import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public final class AdContext {
    public final Clock clock;
    public Duration elapsed;
    public int retryCount;
    public int errorCount;
    public int requestCount;
    public Duration timeout;
    public final long startTime;

    public AdContext() {
        UptimeClock value = (UptimeClock) ServiceLocator.sessionRepository.getValue();
        value.getClass();
        this.clock = value;
        // Device uptime in milliseconds wrapped as a Kotlin Duration; uptime stops during deep
        // sleep.
        this.startTime = DurationKt.toDuration(SystemClock.uptimeMillis(), DurationUnit.MILLISECONDS);
    }
}
