/*
 * This is a fun interface, so a Kotlin lambda can serve as the listener.
 */
package com.drabenex.xmediator.core.api.listeners

/** Told when a loaded ad expires before it is shown. */
public fun interface ExpirationListener {
    public fun onExpired()
}
