/*
 * Routes LevelPlay's global impression callbacks to handlers for each ad format. register must be
 * called to install the listener, and it returns early when per-ad impression callbacks are
 * toggled on. notifyImpression ignores interstitial and rewarded_video, looks up the format in a
 * map and logs a warning for any format not in that map.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.banner.LevelPlayBannerHandler
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

/**
 * Responsible for setting a [LevelPlayImpressionDataListener].
 * It redirects calls to their corresponding ad formats.
 */
internal object LevelPlayImpressionDataHandler {

    /**
     * The map is keyed by the adFormat string from LevelPlayImpressionData, and only "banner" is
     * mapped.
     */
    private val impressionListeners = mutableMapOf<String, (LevelPlayImpressionData) -> Unit>(
        "banner" to ::notifyBannerImpression
    )

    fun register() {

        // When this toggle is on, no global listener is added, so notifyImpression gets no calls
        // through this object.
        if (LevelPlayToggles.useAdFormatImpressionCallback) {
            XMediatorLogger.debug(Category.levelPlay) { "Won't register global impression listener, using per-ad impression data API" }
            return
        }

        LevelPlay.addImpressionDataListener(object : LevelPlayImpressionDataListener {
            override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
                notifyImpression(impressionData)
            }
        })
    }

    internal fun notifyImpression(impressionData: LevelPlayImpressionData) {
        if (impressionData.adFormat == "interstitial" || impressionData.adFormat == "rewarded_video") {
            XMediatorLogger.debug(debugCategory) { "LevelPlayImpressionDataHandler - Impression will be handled by ad type" }
        } else {
            // invoke returns Unit, which is non-null, so the elvis warning runs only when the
            // format has no entry in the map.
            impressionListeners[impressionData.adFormat]?.invoke(impressionData)
                ?: XMediatorLogger.warning(Category.levelPlay) { "Unknown ad type: " + impressionData.adFormat }
        }
    }

    private fun notifyBannerImpression(impressionData: LevelPlayImpressionData) {
        LevelPlayBannerHandler.onAdImpression(impressionData)
    }
}
