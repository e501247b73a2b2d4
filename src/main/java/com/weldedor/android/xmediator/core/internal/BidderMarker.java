package com.weldedor.android.xmediator.core.internal;

/**
 * Where crash and ANR reports are kept until they are sent.
 */
public interface BidderMarker {
    void saveError(ErrorReport2 error);
}
