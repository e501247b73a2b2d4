/*
 * Carries an adapter's showing callbacks. Neither onNetworkImpression overload has a default, so
 * an implementer must handle both, with and without impression info.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/** What an adapter tells the engine while its ad shows. */
interface AdapterShowListener {
    fun onShowed()
    fun onNetworkImpression()
    fun onNetworkImpression(info: AdapterImpressionInfo)
    fun onClicked()
    fun onDismissed()
    fun onFailedToShow(error: AdapterShowError)
}
