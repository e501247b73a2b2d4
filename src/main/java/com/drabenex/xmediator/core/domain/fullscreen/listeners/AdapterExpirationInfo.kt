/*
 * Carries why an adapter's ad expired, defaulting to an unknown reason and no extras.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

class AdapterExpirationInfo(
    val reason: ExpirationReason = ExpirationReason.Unknown,
    val extras: Map<String, Any>? = null,
) {
    override fun toString(): String = "AdapterExpirationInfo(reason=$reason, extras=$extras)"
}
