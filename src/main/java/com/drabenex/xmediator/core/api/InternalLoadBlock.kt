package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent

/**
 * Performs the actual resolution of the ad provider.
 */
internal class InternalLoadBlock(
    private val owner: Banner,
    private val properties: CustomProperties
) {
    suspend operator fun invoke() {
        // Report the loading state to the event viewer
        val dispatcher = owner.eventDispatcher
        // The Loading event is dispatched before resolution starts, so the viewer records it even
        // if resolving the provider suspends for a long time or fails.
        dispatcher.dispatch(
            dispatcher.placementId,
            null,
            ViewerEvent.Type.Loading,
            dispatcher.payloadFactory.build()
        )

        val result = owner.resolveAdProvider(properties)
        // The result is handed back to the owning banner, which decides what a success or failure
        // means.
        owner.handleResult(result)
    }
}
