/*
 * Forwards the stored placement and provider list to the owner's loader and returns whatever
 * loadAd returns.
 */
package com.weldedor.android.xmediator.core.internal

internal class WaterfallLoadLambda2(
    private val owner: AdLoadContext,
    private val request: PlacementInfo2,
    private val items: List<Any>,
) {
    suspend operator fun invoke() = owner.loader.loadAd(
        placement = request,
        adProvider = items,
    )
}
