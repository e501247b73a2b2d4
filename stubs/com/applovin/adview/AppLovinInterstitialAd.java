// Stand-in for the AppLovin SDK's zone interstitial dialog: showAndRender plays displayed, clicked
// (for a zone in AppLovinSdk.clickedUnits) and hidden on the main looper.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    public static AppLovinInterstitialAd create() { return new AppLovinInterstitialAd(); }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) { displayListener = listener; }
    public void setAdClickListener(AppLovinAdClickListener listener) { clickListener = listener; }

    public void showAndRender(AppLovinAd ad) {
        // Nothing is rendered here, unlike the SDK's dialog, which shows the ad; displayed, hidden
        // and any click fire back to back.
        AppLovinSdk.onMain(() -> {
            if (displayListener != null) displayListener.adDisplayed(ad);
            if (clickListener != null && AppLovinSdk.clickedUnits.contains(ad.getZoneId())) clickListener.adClicked(ad);
            if (displayListener != null) displayListener.adHidden(ad);
        });
    }
}
