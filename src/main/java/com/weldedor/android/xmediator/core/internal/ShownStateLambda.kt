/*
 * Only for the Shown state, marks the owner as shown and reports Created to the delegate's
 * lifecycle listener.
 */
package com.weldedor.android.xmediator.core.internal

class ShownStateLambda(
    private val owner: TrackerController,
    private val delegate: BannerImpressionTracker
) {
    suspend fun invoke(state: BeingShownState) {
        if (state == BeingShownState.Shown) {
            owner.isShown = true
            delegate.lifecycleListener.onStateChanged(TrackerState.Created)
        }
    }
}
