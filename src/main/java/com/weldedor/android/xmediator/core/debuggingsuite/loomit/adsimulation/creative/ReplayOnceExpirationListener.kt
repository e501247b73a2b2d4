/*
 * Forwards ad expiration events to a delegate that may be assigned later. An event that arrives
 * while no delegate is set is held back and delivered as soon as a non-null delegate is assigned.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener

class ReplayOnceExpirationListener : AdapterExpirationListener {
    private var pendingInfo: AdapterExpirationInfo? = null
    var delegate: AdapterExpirationListener? = null
        set(value) {
            // A pending expiration is replayed only once a real delegate is set
            pendingInfo?.let { pending ->
                if (value != null) {
                    value.onExpired(pending)
                    pendingInfo = null
                }
            }
            field = value
        }

    override fun onExpired(info: AdapterExpirationInfo) {
        // With no delegate, a newer event replaces any pending one, so only the latest is
        // replayed.
        delegate?.onExpired(info) ?: run {
            pendingInfo = info
        }
    }
}
