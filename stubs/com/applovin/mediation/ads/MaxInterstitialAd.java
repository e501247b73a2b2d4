// Stand-in for a MAX interstitial (see MaxFullscreenAd).
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;

public final class MaxInterstitialAd extends MaxFullscreenAd {
    public MaxInterstitialAd(String adUnitId) { super(adUnitId, MaxAdFormat.INTERSTITIAL); }
}
