/*
 * On dismissal, emits a simulated reward first when flagged, then notifies any registered show
 * listener.
 */
package com.weldedor.android.xmediator.core.internal

internal class AdDismissLambda(private val registry: PartnerRegistry, private val shouldSendSkipEvent: Boolean) {
    operator fun invoke() {
        if (shouldSendSkipEvent) {
            registry.emitSimulatedReward()
        }
        registry.showListener?.onDismissed()
    }
}
