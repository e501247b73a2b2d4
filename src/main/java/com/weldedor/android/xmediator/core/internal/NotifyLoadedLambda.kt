/*
 * Tells the controller's load listener, if one is set, that loading finished, mapping the internal
 * result to the public type first.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.listeners.LoadListener

internal class NotifyLoadedLambda(
    private val controller: FullscreenAdController,
    private val result: InternalLoadResult,
) {
    suspend operator fun invoke() {
        (controller.loadListener as LoadListener?)?.onLoaded(AdapterResultMapper.toLoadResult(result))
    }
}
