// Stand-in for the Google Mobile Ads SDK's interstitial (see com.google.android.gms.ads.MobileAds and
// FullScreenAd).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

/**
 * Unlike the SDK's abstract InterstitialAd, this is a concrete class that load builds.
 */
public class InterstitialAd extends FullScreenAd {
    protected InterstitialAd(String adUnitId, AdRequest request) { super(adUnitId, request); }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        load(context, adUnitId, callback, new InterstitialAd(adUnitId, request));
    }

    public void show(Activity activity) { play(activity, null); }
}
