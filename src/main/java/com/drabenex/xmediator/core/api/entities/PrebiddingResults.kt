package com.drabenex.xmediator.core.api.entities

/** The outcome of each bidder of a load's prebidding round. */
public data class PrebiddingResults(
    public val results: List<InstanceResult>,
)
