package com.weldedor.android.xmediator.core.internal

/**
 * Forwards one load to the owner's ad loader with arguments in the order given.
 */
internal class ProcessRequestCoroutine(private val owner: AdLoadContext, private val request: PlacementInfo2, private val context: CloseParams, private val callback: TrackingContext, private val placementId: String) {
    suspend operator fun invoke() =
        owner.adLoader.loadAd(request, context, callback, placementId)
}
