package com.weldedor.android.xmediator.core.internal;

import kotlin.time.Duration;

public final class RollingWindow extends MetricsWindow {
    // A kotlin.time.Duration kept in its raw long form.
    public final long duration;

    public RollingWindow(long duration) {
        this.duration = duration;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RollingWindow)) {
            return false;
        }
        RollingWindow other = (RollingWindow) o;
        // Durations are compared through Kotlin's Duration helpers on the raw long form.
        if (!Duration.equals_impl0(duration, other.duration)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Duration.hashCode_impl(duration);
    }

    @Override
    public final String toString() {
        return "RollingWindow(duration=" + Duration.toString_impl(duration) + ")";
    }
}
