package com.weldedor.android.xmediator.core.internal

/**
 * Suspend step that enqueues the request's placement on the loader's handler.
 */
class FetchLambda(
    private val owner: SimpleAdLoader,
    private val request: LoadRequest
) {
    /**
     * Only the placement is handed over; the rest of the request is not passed to the handler.
     */
    suspend fun start() {
        owner.handler.enqueue(request.placement)
    }
}
