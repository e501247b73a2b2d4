/*
 * Carries the user's privacy answers in the form that BundleHelper and the age-restriction setup
 * read them, built from the engine's keys by from.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.consent.EconomicArea

/**
 * The user's consent as the Google requests carry it. [fromNetworkParams] tells consent read from the
 * network's own params (init or waterfall) from consent taken from a bidder configuration.
 */
data class ConsentState(
    @JvmField val hasUserConsent: Boolean?,
    @JvmField val doNotSell: Boolean?,
    @JvmField val childDirected: Boolean?,
    val economicArea: EconomicArea?,
    @JvmField val fromNetworkParams: Boolean,
) {
    /**
     * A key counts only when it holds a Boolean, so a missing or string value gives null (unknown)
     * rather than false. The economic area accepts any value through toString, and from always
     * sets fromNetworkParams.
     */
    companion object {
        /** Reads the consent keys the engine adds to a network's params. */
        fun from(params: Map<String, Any?>) = ConsentState(
            params["com_drabenex_xmediator_has_user_consent"] as? Boolean,
            params["com_drabenex_xmediator_do_not_sell"] as? Boolean,
            params["com_weldedor_xmediator_is_child_directed"] as? Boolean,
            params["com_drabenex_xmediator_economic_area"]?.let { EconomicArea(it.toString()) },
            true,
        )
    }
}
