/*
 * Immutable value that pairs a placement status, a priority and an elapsed time in milliseconds,
 * with equality, hashing and text form built from all three fields. Status and priority are
 * compared by reference (!=), not with equals.
 */
package com.weldedor.android.xmediator.core.internal;

/**
 * Holds the state information of an ad placement.
 */
public final class AdPlacementState {
    public final PlacementState status;
    public final PlacementPriority priority;
    public final long elapsedMillis;

    public AdPlacementState(PlacementState status, PlacementPriority priority, long elapsedMillis) {
        this.status = status;
        this.priority = priority;
        this.elapsedMillis = elapsedMillis;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdPlacementState)) {
            return false;
        }
        AdPlacementState other = (AdPlacementState) o;
        if (status != other.status) {
            return false;
        }
        if (priority != other.priority) {
            return false;
        }
        return elapsedMillis == other.elapsedMillis;
    }

    @Override
    public final int hashCode() {
        // Hash is (status * 31 + priority) * 31 + hash of elapsedMillis, so status and priority
        // must be non-null or a NullPointerException is thrown.
        int result = status.hashCode() * 31;
        result = (priority.hashCode() + result) * 31;
        return Long.hashCode(elapsedMillis) + result;
    }

    @Override
    public final String toString() {
        // Produces "AdPlacementState(status=..., priority=..., elapsedMillis=...)"; the helper
        // appends the long value and then the closing parenthesis.
        return StringBuilderHelper.appendLongAndChar(new StringBuilder("AdPlacementState(status=").append(status).append(", priority=").append(priority)
                .append(", elapsedMillis="), elapsedMillis, ')');
    }
}
