package com.weldedor.android.xmediator.core.internal;

public final class StatePair {
    public final EventFactory first;
    public final BidderMarker second;

    /**
     * The parameter type is narrower than the field type BidderMarker.
     */
    public StatePair(EventFactory first, DefaultBidderMarker second) {
        this.first = first;
        this.second = second;
    }
}
