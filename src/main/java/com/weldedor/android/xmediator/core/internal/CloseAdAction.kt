/*
 * Logs the close, marks the ad's placement closed in the owner's state, then has the owner refill.
 */
package com.weldedor.android.xmediator.core.internal

internal class CloseAdAction(
    private val owner: CacheManager,
    private val adId: String,
) {
    suspend fun closeAd() {
        owner.tag.logInfo {
            "close ad $adId"
        }
        owner.state.onPlacementClosed(adId)
        owner.refill()
    }
}
