// Stand-in for a MAX app-open ad (see MaxFullscreenAd); it shows over the SDK's own activity.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;

public final class MaxAppOpenAd extends MaxFullscreenAd {
    public MaxAppOpenAd(String adUnitId) { super(adUnitId, MaxAdFormat.APP_OPEN); }

    public void showAd() { showAd((String) null, null); }

    public void showAd(String placement) { showAd(placement, null); }
}
