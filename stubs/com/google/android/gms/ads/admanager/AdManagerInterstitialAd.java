// Stand-in for the Google Mobile Ads SDK's Ad Manager interstitial (see
// com.google.android.gms.ads.MobileAds and FullScreenAd).
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class AdManagerInterstitialAd extends InterstitialAd {
    private AdManagerInterstitialAd(String adUnitId, AdManagerAdRequest request) { super(adUnitId, request); }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request, InterstitialAdLoadCallback callback) {
        load(context, adUnitId, callback, new AdManagerInterstitialAd(adUnitId, request));
    }
}
