/*
 * Maps auction ids to banner adapters under the object's lock, so the global impression listener
 * can find the adapter whose auction an impression belongs to.
 */
package com.drabenex.xmediator.mediation.levelplay.banner

import com.unity3d.mediation.impression.LevelPlayImpressionData

/** Routes the global listener's banner impressions to the adapter that loaded their auction. */
internal object LevelPlayBannerHandler {
    private val adapters = mutableMapOf<String, LevelPlayBannerAdapter>()

    @Synchronized
    fun registerForImpression(auctionId: String, adapter: LevelPlayBannerAdapter) {
        // A later registration for the same auction id replaces the earlier one.
        adapters[auctionId] = adapter
    }

    @Synchronized
    fun unregister(adapter: LevelPlayBannerAdapter) {
        // Removes every auction id mapped to this adapter, compared by identity.
        adapters.values.removeAll { it === adapter }
    }

    fun onAdImpression(impressionData: LevelPlayImpressionData) {
        // Only the map lookup holds the lock; the adapter's onAdImpression runs outside it.
        synchronized(this) { adapters[impressionData.auctionId] }?.onAdImpression(impressionData)
    }
}
