/*
 * Immutable holder pairing an EventFactory with a BidderMarker, with no equality or hashing
 * defined.
 */
package com.weldedor.android.xmediator.core.internal;

public final class StatePair {
    public final EventFactory first;
    public final BidderMarker second;

    public StatePair(EventFactory first, BidderMarker second) {
        this.first = first;
        this.second = second;
    }
}
