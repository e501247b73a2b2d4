// Stand-in for the Google Mobile Ads SDK's app-open ad (see com.google.android.gms.ads.MobileAds and
// FullScreenAd).
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

/**
 * Unlike the SDK's abstract AppOpenAd, this is a final concrete class that load builds.
 */
public final class AppOpenAd extends FullScreenAd {
    private AppOpenAd(String adUnitId, AdRequest request) { super(adUnitId, request); }

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        load(context, adUnitId, callback, new AppOpenAd(adUnitId, request));
    }

    public void show(Activity activity) { play(activity, null); }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {}
}
