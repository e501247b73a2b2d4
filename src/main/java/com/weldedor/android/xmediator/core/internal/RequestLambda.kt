/*
 * Fetches a waterfall from the InitStepper's source, passing the request params along with the
 * cache key and request id taken from those same params.
 */
package com.weldedor.android.xmediator.core.internal

internal class RequestLambda(
    private val InitStepper: InitStepper,
    private val InFlightBookkeeping: RequestParams,
) {
    suspend operator fun invoke() =
        InitStepper.source.fetchWaterfall(
            params = InFlightBookkeeping,
            cacheKey = InFlightBookkeeping.getCacheKey(),
            requestId = InFlightBookkeeping.getRequestId(),
        )
}
