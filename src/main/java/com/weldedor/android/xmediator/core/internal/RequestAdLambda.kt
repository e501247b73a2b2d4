package com.weldedor.android.xmediator.core.internal

/**
 * Loads an ad for the given request, slot and placement.
 */
class RequestAdLambda(
    val loader: EventDispatcher,
    val request: InternalLoadResult,
    val config: ShowDetails,
    val placement: String
) {
    /**
     * Returns whatever loadAd returns; the config passed here becomes the slot argument.
     */
    suspend operator fun invoke() = loader.adLoader.loadAd(
        request = request,
        slot = config,
        placement = placement,
    )
}
