package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.mediation.ads.MaxAppOpenAd

/**
 * Factory for [MaxAppOpenAd] instances.
 */
internal fun interface MaxAppOpenAdFactory {
    /**
     * Lets callers supply the instance constructor, so tests can avoid the real SDK.
     */
    operator fun invoke(adUnitId: String): MaxAppOpenAd

    companion object {
        /** Default factory calling the SDK constructor. */
        val FACTORY: MaxAppOpenAdFactory = MaxAppOpenAdFactory { adUnitId ->
            MaxAppOpenAd(adUnitId)
        }
    }
}
