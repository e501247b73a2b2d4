package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either

class FillStatusLambda(private val either: Either<AdLifecycle, AdResult>, private val handler: CacheManager, private val placementId: String) {

    suspend fun run() {
        if (either is Either.Success) {
            handler.metrics.reporter.report(placementId, FillStatus.FILLED)
            handler.onLoadSuccess(placementId)
        } else if (either is Either.Error) {
            // Only UnmatchedError counts as no fill; every other error is reported as a failure.
            val fillStatusError: FillStatus = if (either.error is UnmatchedError) {
                FillStatus.NO_FILL
            } else {
                FillStatus.FAILURE
            }
            handler.metrics.reporter.report(placementId, fillStatusError)
            handler.onLoadFailure(placementId, either.error)
        }
        // Refill runs after success and failure alike, and also when the result is neither type.
        handler.refill()
    }

}
