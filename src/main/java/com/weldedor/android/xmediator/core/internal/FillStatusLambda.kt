/*
 * Reports one placement's load outcome: it records a fill status metric, tells the cache manager
 * about success or failure, then asks it to refill.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either

internal class FillStatusLambda(private val either: Either<AdResult, LoadablePair>, private val handler: CacheManager, private val placementId: String) {

    /**
     * An Either that is neither Success nor Error reports nothing, but the refill below still
     * runs.
     */
    suspend fun run() {
        if (either is Either.Success) {
            handler.metrics.report(placementId, FillStatus.FILLED)
            handler.onLoadSuccess(placementId)
        } else if (either is Either.Error) {
            // Only NoFillResult counts as no fill; every other error is reported as a failure.
            val fillStatusError: FillStatus = if (either.error is NoFillResult) {
                FillStatus.NO_FILL
            } else {
                FillStatus.FAILURE
            }
            handler.metrics.report(placementId, fillStatusError)
            handler.onLoadFailure(placementId, either.error)
        }
        // Runs after the metric and callback for every outcome, so each load result leads to a
        // refill.
        handler.refill()
    }

}
