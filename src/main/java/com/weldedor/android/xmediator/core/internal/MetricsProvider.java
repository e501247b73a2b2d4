/*
 * Suspending state fetch plus a getter for the current BidResponse.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.coroutines.Continuation;

public interface MetricsProvider {
    Object fetchState(Continuation<? super kotlin.Unit> continuation);

    BidResponse getState();
}
