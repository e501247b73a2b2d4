/*
 * All three methods name the ad only by its Loadable, so a caller refers to one watch by passing
 * the same object to startObserving and later to clearCallback or stopObserving.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

/** Watches loaded ads for expiration and calls back the owner of each. */
internal interface AdConfigProvider {
    fun startObserving(loadable: Loadable, handlerContext: InternalLoadResult, callback: (AdapterExpirationInfo) -> Unit)

    fun clearCallback(loadable: Loadable)

    fun stopObserving(loadable: Loadable)
}
