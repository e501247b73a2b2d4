/*
 * Receives one ranked bid through a single result callback.
 */
package com.weldedor.android.xmediator.core.internal;

public interface ResultListener2 {
    void onResult(RankedBid rankedBid);
}
