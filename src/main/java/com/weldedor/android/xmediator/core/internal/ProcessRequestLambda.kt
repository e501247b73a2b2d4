package com.weldedor.android.xmediator.core.internal

/**
 * A function (lambda) that processes an instance of [RankedBid] by
 * refreshing its load information and then passing its placement id
 * to [SimpleAdLoader].
 *
 * @property service An instance of [SimpleAdLoader] notified with the
 * request's placement id.
 * @property request An instance of [RankedBid] to be processed.
 */
internal class ProcessRequestLambda(
    private val service: SimpleAdLoader,
    private val request: RankedBid
) {
    /**
     * The load info is refreshed before the loader is notified, so onClose sees the refreshed
     * request.
     */
    suspend operator fun invoke() {
        request.refreshLoadInfo()
        service.onError(request.placement.id)
    }
}
