/*
 * Holds one load request with its show details and placement; invoking it calls the owner's
 * adLoader.loadAd, with the placement as adSpace.
 */
package com.weldedor.android.xmediator.core.internal

internal class AdRequestLambda(
    private val owner: EventDispatcher,
    private val request: InternalLoadResult,
    private val options: ShowDetails,
    private val placement: String
) {
    suspend operator fun invoke() =
        owner.adLoader.loadAd(request, showDetails = options, adSpace = placement)
}
