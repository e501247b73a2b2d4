/*
 * Bundles an app key with lists of A/B tests, networks, mediators and placements in one value.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

data class DebuggingSuiteInitResponse(
    val appKey: String,
val abTests: List<ABTest>,
    val networks: List<Network>,
    val mediators: List<Mediator>,
    val placements: List<Placement>
)
