// Stand-in for the Google Mobile Ads SDK's rewarded ad (see com.google.android.gms.ads.MobileAds and
// FullScreenAd).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Unlike the SDK's abstract RewardedAd, this is a final concrete class that load builds.
 */
public final class RewardedAd extends FullScreenAd {
    private RewardedAd(String adUnitId, AdRequest request) { super(adUnitId, request); }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        load(context, adUnitId, callback, new RewardedAd(adUnitId, request));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) { play(activity, listener); }
}
