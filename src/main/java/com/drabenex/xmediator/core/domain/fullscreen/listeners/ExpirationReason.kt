/*
 * Closed set of causes for which an ad can expire.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

sealed class ExpirationReason {
    object Unknown : ExpirationReason() {
        override fun toString(): String = "ExpirationReason.Unknown"
    }

    object Time : ExpirationReason() {
        override fun toString(): String = "ExpirationReason.Time"
    }

    /**
     * Equal whenever the reason strings match.
     */
    data class BlockedByAdQuality(val reason: String) : ExpirationReason()
}
