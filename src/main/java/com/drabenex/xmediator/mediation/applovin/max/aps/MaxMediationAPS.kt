/*
 * Holds the latest APS outcome for each slot id, which Java callers report through the static
 * setters, until internal code takes it out. Errors and responses share one map, so a later call
 * for a slot replaces the earlier entry, whichever kind it was.
 */
package com.drabenex.xmediator.mediation.applovin.max.aps

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.internal.maxPobTag
import java.util.concurrent.ConcurrentHashMap

object MaxMediationAPS {
    // Latest APS result per slot id; removed when read.
    private val pendingResponses = ConcurrentHashMap<String, Pair<String, Any>>()

    @JvmStatic
    fun setAdError(slotId: String, error: Any) {
        XMediatorLogger.info(Category.maxPobTag) { "APS setAdError for slotId $slotId" }
        // The first element of the pair tags the kind of result, so a reader can tell an error
        // from a response.
        pendingResponses[slotId] = Pair("amazon_ad_error", error)
    }

    @JvmStatic
    fun setAdResponse(slotId: String, response: Any) {
        XMediatorLogger.info(Category.maxPobTag) { "APS setAdResponse for slotId $slotId" }
        pendingResponses[slotId] = Pair("amazon_ad_response", response)
    }

    /**
     * Hands each stored result out at most once, because reading removes it; returns null when
     * nothing is pending for the slot.
     */
    internal fun popResponseFor(slotId: String): Pair<String, Any>? = pendingResponses.remove(slotId)
}
