// Stand-in helper of the Google Mobile Ads SDK (see MobileAds), shared by its fullscreen ads
// (interstitial, rewarded, app-open): a load answers on the main looper (the ad, or no fill for a
// failing unit); a show plays showed, impression, paid (a unit with revenueMicros), clicked (a clicked
// unit), the reward (rewarded), dismissed. Each ad shows once; a second show fails (code 1).
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;

public abstract class FullScreenAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected FullScreenAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        this.responseInfo = new ResponseInfo(adUnitId, request);
    }

    public String getAdUnitId() { return adUnitId; }
    public ResponseInfo getResponseInfo() { return responseInfo; }
    public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }
    public void setFullScreenContentCallback(FullScreenContentCallback callback) { fullScreenContentCallback = callback; }
    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }

    protected static <T extends FullScreenAd> void load(Context context, String adUnitId, AdLoadCallback<T> callback, T ad) {
        MobileAds.onMain(() -> {
            LoadAdError error = MobileAds.loadError(adUnitId);
            if (error != null) callback.onAdFailedToLoad(error);
            else callback.onAdLoaded(ad);
        });
    }

    /**
     * Nothing is presented on the activity: every callback runs in one main-looper post, unlike
     * the Google SDK, which dismisses only when the user closes the ad.
     */
    protected void play(Activity activity, OnUserEarnedRewardListener rewardListener) {
        boolean again = shown;
        shown = true;
        MobileAds.onMain(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback == null) return;
            if (again) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads", null));
                return;
            }
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            Long micros = MobileAds.revenueMicros.get(adUnitId);
            if (micros != null && onPaidEventListener != null) onPaidEventListener.onPaidEvent(new AdValue(AdValue.PrecisionType.PRECISE, "USD", micros));
            if (MobileAds.clickedUnits.contains(adUnitId)) callback.onAdClicked();
            // Always one unit of type "reward", whereas the Google SDK passes the amount and type
            // set for the ad unit.
            if (rewardListener != null) rewardListener.onUserEarnedReward(new com.google.android.gms.ads.rewarded.RewardItem(1, "reward"));
            callback.onAdDismissedFullScreenContent();
        });
    }
}
