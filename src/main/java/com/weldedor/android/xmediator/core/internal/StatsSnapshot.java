/*
 * Value object for two hour counts, historyHours and maxHistoryHours. Two snapshots are equal only
 * when both counts match, and the text form looks like "Stats(historyHours=24,
 * maxHistoryHours=72)".
 */
package com.weldedor.android.xmediator.core.internal;

public final class StatsSnapshot {
    public final int historyHours;
    public final int maxHistoryHours;

    public StatsSnapshot(int historyHours, int maxHistoryHours) {
        this.historyHours = historyHours;
        this.maxHistoryHours = maxHistoryHours;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof StatsSnapshot)) {
            return false;
        } else {
            StatsSnapshot otherStats = (StatsSnapshot) other;
            if (this.historyHours != otherStats.historyHours) {
                return false;
            } else {
                return this.maxHistoryHours == otherStats.maxHistoryHours;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the value itself, so (24, 72) hashes to 24 * 31 + 72 = 816.
        int result = Integer.hashCode(this.historyHours) * 31;
        return result + Integer.hashCode(this.maxHistoryHours);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Stats(historyHours=");
        builder.append(this.historyHours);
        builder.append(", maxHistoryHours=");
        builder.append(this.maxHistoryHours);
        builder.append(')');
        return builder.toString();
    }
}
