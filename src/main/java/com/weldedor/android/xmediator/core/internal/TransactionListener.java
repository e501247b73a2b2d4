/*
 * Receives a single InternalLoadResult through the onReport callback.
 */
package com.weldedor.android.xmediator.core.internal;

public interface TransactionListener {
    void onReport(InternalLoadResult placementInfo2);
}
