/*
 * Holds one bid's parameters as a string-keyed map with nullable values.
 */
package com.weldedor.android.xmediator.core.internal

internal data class ServerBid(
    val params: Map<String, Any?>
)
