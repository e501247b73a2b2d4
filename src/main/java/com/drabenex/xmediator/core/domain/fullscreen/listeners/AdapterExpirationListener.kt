package com.drabenex.xmediator.core.domain.fullscreen.listeners

/**
 * Declared as a fun interface so callers can pass a lambda.
 */
internal fun interface AdapterExpirationListener {
    fun onExpired(info: AdapterExpirationInfo)
}
