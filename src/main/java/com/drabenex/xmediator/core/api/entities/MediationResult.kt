/*
 * Wraps the per-network initialization outcomes in a single value.
 */
package com.drabenex.xmediator.core.api.entities

public data class MediationResult(
    val networks: List<NetworkInitResult>
)
