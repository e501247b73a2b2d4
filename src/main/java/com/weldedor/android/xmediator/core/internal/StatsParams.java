/*
 * Immutable pair of hour counts, historyHours and maxHistoryHours, with equality and a hash over
 * both.
 */
package com.weldedor.android.xmediator.core.internal;

public final class StatsParams {
    public final int historyHours;
    public final int maxHistoryHours;

    /**
     * Nothing relates historyHours to maxHistoryHours, and any int values, including negative
     * ones, are accepted.
     */
    public StatsParams(int historyHours, int maxHistoryHours) {
        this.historyHours = historyHours;
        this.maxHistoryHours = maxHistoryHours;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StatsParams)) {
            return false;
        }
        StatsParams statsParams = (StatsParams) obj;
        return this.historyHours == statsParams.historyHours && this.maxHistoryHours == statsParams.maxHistoryHours;
    }

    @Override
    public final int hashCode() {
        // Computes 31 * historyHours + maxHistoryHours, since Integer.hashCode returns the value
        // itself; for example, (24, 48) gives 744 + 48 = 792.
        return Integer.hashCode(this.maxHistoryHours) + (Integer.hashCode(this.historyHours) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("StatsParams(historyHours=");
        sb.append(this.historyHours);
        sb.append(", maxHistoryHours=");
        // The helper appends the last value and the closing parenthesis, giving
        // StatsParams(historyHours=24, maxHistoryHours=48).
        return StringBuilders.appendPair(sb, this.maxHistoryHours, ')');
    }
}
