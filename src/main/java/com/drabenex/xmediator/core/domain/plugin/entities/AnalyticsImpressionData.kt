/*
 * Impression details for analytics plugins: price figures as Float, plus nullable sub-network,
 * creative and ad space fields.
 */
package com.drabenex.xmediator.core.domain.plugin.entities

data class AnalyticsImpressionData(
    val ecpm: Float,
    val revenue: Float,
    val mediation: String,
    val adNetwork: String,
    val subNetworkName: String?,
    val creativeId: String?,
    val adSpace: String?,
    val placementId: String,
    val impressionId: String,
    val adType: String,
)
