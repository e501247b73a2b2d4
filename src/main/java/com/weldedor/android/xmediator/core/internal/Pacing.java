/*
 * A value type for one end timestamp; equality and hashing use only that long.
 */
package com.weldedor.android.xmediator.core.internal;

public final class Pacing {
    public final long endTimestamp;

    public Pacing(long j) {
        this.endTimestamp = j;
    }

    public final boolean equals(Object obj) {
        long j = this.endTimestamp;
        // instanceof also rejects null, so equals(null) returns false.
        if (!(obj instanceof Pacing)) {
            return false;
        }
        return j == ((Pacing) obj).endTimestamp;
    }

    public final int hashCode() {
        return Long.hashCode(this.endTimestamp);
    }

    public final String toString() {
        return "Pacing(endTimestamp=" + this.endTimestamp + ')';
    }
}
