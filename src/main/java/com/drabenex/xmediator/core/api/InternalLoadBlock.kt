package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.CustomProperties

/**
 * Performs the actual resolution of the ad provider.
 */
internal class InternalLoadBlock(
    private val owner: Banner,
    private val properties: CustomProperties
) {
    suspend operator fun invoke() {
        // Report the loading state to the event viewer before resolution starts, so the viewer
        // records it even if resolving the provider suspends for a long time or fails.
        owner.eventDispatcher.trackLoading()

        val result = owner.resolveAdProvider(properties)
        // The result is handed back to the owning banner, which decides what a success or failure
        // means.
        owner.handleResult(result)
    }
}
