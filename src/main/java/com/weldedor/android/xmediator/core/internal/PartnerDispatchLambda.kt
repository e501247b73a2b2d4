/*
 * Dispatches the current ad's placement id to its format's ad space, skipping unregistered
 * formats.
 */
package com.weldedor.android.xmediator.core.internal

internal class PartnerDispatchLambda(
    private val registry: PartnerRegistry
) {
    suspend operator fun invoke() {
        registry.adSpaces[registry.currentAd.adFormat]?.dispatch(registry.currentAd.placement.placementId)
    }
}
