/*
 * Turns a show state into the matching callback on an adapter show listener.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener

internal object AdShowEventDispatcher {
    @JvmStatic
    fun dispatchShowEvent(listener: AdapterShowListener, state: BaseState) {
        when (state) {
            is ImpressionEvent2 -> state.impressionInfo?.let(listener::onNetworkImpression)
                ?: listener.onNetworkImpression()
            is FailedToShow -> listener.onFailedToShow(state.adapterShowError)
            is IdleState -> listener.onShowed()
            is DefaultRetryStrategy -> listener.onClicked()
            is AlternateRetryStrategy -> listener.onDismissed()
        }
    }
}
