/*
 * Value state that holds a start and an end date as longs; two instances are equal when both
 * fields match, and the text form is labelled DateRange.
 */
package com.weldedor.android.xmediator.core.internal;

public final class TimeRangeCriteria extends BaseState {
    public final long startDate;
    public final long endDate;

    public TimeRangeCriteria(long startDate, long endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TimeRangeCriteria)) {
            return false;
        }
        TimeRangeCriteria timeRangeCriteria = (TimeRangeCriteria) obj;
        if (startDate != timeRangeCriteria.startDate) {
            return false;
        }
        return endDate == timeRangeCriteria.endDate;
    }

    @Override
    public final int hashCode() {
        int iHashCode = Long.hashCode(startDate);
        // Combines the two hashes with the usual multiplier 31, e.g. start 1 and end 2 give 2 + 1
        // * 31 = 33.
        return Long.hashCode(endDate) + (iHashCode * 31);
    }

    @Override
    public final String toString() {
        return StringBuilderHelper.appendLongAndChar(new StringBuilder("DateRange(startDate=").append(startDate).append(", endDate="), endDate, ')');
    }
}
