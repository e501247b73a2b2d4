// Stand-in for the LevelPlay SDK's impression data (com.unity3d.mediation.impression): what an
// impression reports (format, auction, network, revenue, its precision) and its listener.
package com.unity3d.mediation.impression

/**
 * Only five fields here; the LevelPlay impression data also reports country, placement, instance
 * and more.
 */
data class LevelPlayImpressionData(
    val adFormat: String,
    val auctionId: String?,
    val adNetwork: String?,
    val revenue: Double?,
    val precision: String?,
)

fun interface LevelPlayImpressionDataListener {
    fun onImpressionSuccess(impressionData: LevelPlayImpressionData)
}
