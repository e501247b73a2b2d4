// Stand-in for the AppLovin SDK's zone ad service: a load answers on the main looper with an ad of
// the zone, or no fill (204) for a zone in AppLovinSdk.failingUnits or before initialize (-1).
package com.applovin.sdk;

public final class AppLovinAdService {
    private final AppLovinSdk sdk;

    AppLovinAdService(AppLovinSdk sdk) { this.sdk = sdk; }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        AppLovinSdk.onMain(() -> {
            if (!sdk.isInitialized()) listener.failedToReceiveAd(-1);
            else if (AppLovinSdk.failingUnits.contains(zoneId)) listener.failedToReceiveAd(204);
            else listener.adReceived(new com.applovin.impl.sdk.ad.AppLovinAdImpl(zoneId));
        });
    }
}
