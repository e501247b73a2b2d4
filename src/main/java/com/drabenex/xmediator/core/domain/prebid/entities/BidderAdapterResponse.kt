package com.drabenex.xmediator.core.domain.prebid.entities

/**
 * A client bid: its price, the params sent to the backend with it, the params kept on the device
 * for the load, and the name it is tracked under.
 */
data class BidderAdapterResponse(
    val ecpm: Float?,
    val serverParams: Map<String, Any?> = emptyMap(),
    val localParams: Map<String, Any?> = emptyMap(),
    val trackName: String? = null,
)
