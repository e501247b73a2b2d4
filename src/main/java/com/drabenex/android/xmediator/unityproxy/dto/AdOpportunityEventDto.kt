/*
 * Converts an ad type name plus optional ad space into a core ad opportunity event, covering
 * interstitial, rewarded and app open types.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import java.util.Locale

class AdOpportunityEventDto(val adType: String, val adSpace: String?) {

    /**
     * Lowercasing with a fixed locale keeps the match independent of the device locale; any other
     * type string yields null.
     */
    internal fun toAdOpportunityEvent(): AdOpportunityEvent? = when (adType.lowercase(Locale.ENGLISH)) {
        AdType.INTERSTITIAL.value -> AdOpportunityEvent.interstitial(adSpace)
        AdType.REWARDED.value -> AdOpportunityEvent.rewarded(adSpace)
        AdType.APP_OPEN.value -> AdOpportunityEvent.appOpen(adSpace)
        else -> null
    }
}
