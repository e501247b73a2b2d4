/*
 * Wraps the params map, whose values may be null.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

data class ServerBidderAdapterResponse(
    val serverParams: Map<String, Any?>,
)
