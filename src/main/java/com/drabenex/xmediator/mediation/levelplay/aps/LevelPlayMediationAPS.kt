/*
 * Caches one APS bid response per slot id and hands it to LevelPlay as "APS" network data when a
 * banner or other adapter loads that slot. Each public setter tags the response with its ad format
 * and goes through setResponse, which replaces any earlier entry for the same slot.
 * setLevelPlayAPSNetworkDataFor removes the entry as it reads it, so a cached response is passed
 * to LevelPlay at most once.
 */
package com.drabenex.xmediator.mediation.levelplay.aps

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.levelPlay
import com.unity3d.mediation.LevelPlay
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * The X-Mediator SDK integration must be responsible for collecting the APS responses and cache them in X-Mediator SDK by calling
 * [setBannerResponse], [setInterstitialResponse] or [setRewardedResponse] depending on the ad format used.
 */
object LevelPlayMediationAPS {
    /**
     * Keyed by slot id; a concurrent map lets setters and loading adapters on different threads
     * share it.
     */
    private val responses: ConcurrentHashMap<String, JSONObject> = ConcurrentHashMap()

    @JvmStatic
    fun setBannerResponse(slotId: String, response: JSONObject) {
        setResponse(slotId, LevelPlay.AdFormat.BANNER to response)
    }

    @JvmStatic
    fun setInterstitialResponse(slotId: String, response: JSONObject) {
        setResponse(slotId, LevelPlay.AdFormat.INTERSTITIAL to response)
    }

    @JvmStatic
    fun setRewardedResponse(slotId: String, response: JSONObject) {
        setResponse(slotId, LevelPlay.AdFormat.REWARDED to response)
    }

    private fun setResponse(slotId: String, response: Pair<LevelPlay.AdFormat?, JSONObject?>) {
        XMediatorLogger.info(Category.levelPlay) { "APS ${if (responses[slotId] == null) "adding" else "replacing"} response for slotId $slotId" }

        val networkData = JSONObject()
        // The value becomes a one-entry object keyed by the format's toString(), so only the
        // newest format and response for a slot survive.
        networkData.put(response.first.toString(), response.second)
        responses[slotId] = networkData
    }

    private fun popResponseFor(slotId: String?): JSONObject? {
        // A null slot id returns null without touching the map, which would reject a null key.
        slotId ?: return null
        return responses.remove(slotId)
    }

    /**
     * Does nothing when no response is cached for the slot, so LevelPlay's network data is left
     * unchanged.
     */
    internal fun setLevelPlayAPSNetworkDataFor(slotId: String?) {
        popResponseFor(slotId)?.let { networkData ->
            XMediatorLogger.info(Category.levelPlay) { "APS setting params for slotId $slotId" }
            LevelPlay.setNetworkData("APS", networkData)
        }
    }

}
