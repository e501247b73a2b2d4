/*
 * Runs the adapter load wait under the time limit from the shared retry policy, and builds a
 * timeout failure result for the same impression and configuration when the limit passes first.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.loadFailureOf
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Waits for an adapter load result, producing a timeout result when none arrives in time.
 */
internal class TimingOutAwaitAdReadyUseCase(
    private val waiter: AdapterLoadWaiter,
    private val request: ServerBidResultRequest,
) {
    suspend fun invoke(scope: CoroutineScope): AdapterLoadResult {
        // The wait runs in the timeout block's own scope, so reaching the limit cancels it. The
        // null result then becomes a timeout that reports the whole limit as its duration; for
        // example, a 3000 ms limit gives a 3000 ms result.
        return withTimeoutOrNull(MonetizationEventsAdapter.retryPolicy.timeoutMillis) {
            AwaitAdapterLoadLambda(waiter, request).invoke(this)
        } ?: AdapterLoadResult(
            AdapterLoadInfo(request.impressionId, request.configuration),
            loadFailureOf(AdapterLoadError.Timeout).error(),
            MonetizationEventsAdapter.retryPolicy.timeoutMillis.milliseconds,
        )
    }
}
