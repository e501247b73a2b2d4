/*
 * Describes a moment when a fullscreen ad could be shown, tagged with its AdType and an optional
 * ad space. The constructor is internal, so apps can build events only through the companion
 * factories, one per ad type.
 */
package com.drabenex.xmediator.core.api.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/** The app reached a point where it could show a fullscreen ad, whether or not it shows one. */
public class AdOpportunityEvent internal constructor(
    public val adType: AdType,
    public val adSpace: String?,
) {
    override fun toString(): String = "AdOpportunityEvent(adType=$adType, adSpace=$adSpace)"

    public companion object {
        /**
         * JvmOverloads gives Java callers a form with no arguments, in which adSpace is null.
         */
        @JvmStatic
        @JvmOverloads
        public fun interstitial(adSpace: String? = null): AdOpportunityEvent = AdOpportunityEvent(AdType.INTERSTITIAL, adSpace)

        @JvmStatic
        @JvmOverloads
        public fun rewarded(adSpace: String? = null): AdOpportunityEvent = AdOpportunityEvent(AdType.REWARDED, adSpace)

        @JvmStatic
        @JvmOverloads
        public fun appOpen(adSpace: String? = null): AdOpportunityEvent = AdOpportunityEvent(AdType.APP_OPEN, adSpace)
    }
}
