/*
 * A stateless function object: every invocation constructs a new MaxInterstitialAd for the given
 * ad unit id.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.mediation.ads.MaxInterstitialAd

/** Creates the SDK's interstitial for an ad unit (the MAX interstitial's default factory). */
object DefaultInterstitialAdFactory : (String) -> MaxInterstitialAd {
    override fun invoke(adUnitId: String): MaxInterstitialAd = MaxInterstitialAd(adUnitId)
}
