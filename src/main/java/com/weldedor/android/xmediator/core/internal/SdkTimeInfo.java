/*
 * Keeps active and total uptime in milliseconds as an immutable value whose equality compares both
 * fields.
 */
package com.weldedor.android.xmediator.core.internal;

/**
 * Snapshot of SDK uptime values.
 */
public final class SdkTimeInfo {
    public final long activeUptimeMillis;
    public final long totalUptimeMillis;

    public SdkTimeInfo(long activeUptimeMillis, long totalUptimeMillis) {
        this.activeUptimeMillis = activeUptimeMillis;
        this.totalUptimeMillis = totalUptimeMillis;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SdkTimeInfo)) {
            return false;
        }
        SdkTimeInfo sdkTimeInfo = (SdkTimeInfo) obj;
        return this.activeUptimeMillis == sdkTimeInfo.activeUptimeMillis && this.totalUptimeMillis == sdkTimeInfo.totalUptimeMillis;
    }

    public final int hashCode() {
        // Computes 31 * hash(active) + hash(total), so equal objects hash alike; for example,
        // active 1 and total 2 give 31 + 2 = 33.
        return Long.hashCode(this.totalUptimeMillis) + (Long.hashCode(this.activeUptimeMillis) * 31);
    }

    /**
     * Produces, for example, SdkTimeInfo(activeUptimeMillis=1, totalUptimeMillis=2).
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("SdkTimeInfo(activeUptimeMillis=");
        sb.append(this.activeUptimeMillis);
        sb.append(", totalUptimeMillis=");
        sb.append(this.totalUptimeMillis);
        sb.append(')');
        return sb.toString();
    }
}
