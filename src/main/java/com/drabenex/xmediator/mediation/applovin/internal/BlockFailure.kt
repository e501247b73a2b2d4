/*
 * Wraps an exception as a marker whose text is Failed(message).
 */
package com.drabenex.xmediator.mediation.applovin.internal

data class BlockFailure(val exception: Exception) : ApplovinBaseMarker() {
    override fun toString(): String = "Failed(${exception.message})"
}
