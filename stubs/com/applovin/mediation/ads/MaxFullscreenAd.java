// Stand-in helper shared by the MAX fullscreen ads (interstitial, rewarded, app-open): a load answers
// on the main looper (onAdLoaded with a MaxAd carrying the ad unit's revenue, or onAdLoadFailed 204
// for an ad unit in AppLovinSdk.failingUnits, -1 before the SDK's initialize); a show plays
// displayed, revenue paid, clicked (ad unit in AppLovinSdk.clickedUnits), the reward (rewarded),
// hidden. Each load allows one show; a show without a loaded ad fails to display (-23).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdExpirationListener;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MaxFullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    public final Map<String, String> extraParameters = new ConcurrentHashMap<>();
    public final Map<String, Object> localExtraParameters = new ConcurrentHashMap<>();
    protected MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private volatile MaxAd loaded;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) { this.adUnitId = adUnitId; this.format = format; }

    public String getAdUnitId() { return adUnitId; }
    public void setListener(MaxAdListener listener) { this.listener = listener; }
    public void setRevenueListener(MaxAdRevenueListener listener) { revenueListener = listener; }
    /**
     * Ignores the listener, so ads never expire here, while the SDK reloads expired ads and
     * reports the old and new ad to it.
     */
    public void setExpirationListener(MaxAdExpirationListener listener) {}
    public void setExtraParameter(String key, String value) { extraParameters.put(key, value); }
    public void setLocalExtraParameter(String key, Object value) { if (value != null) localExtraParameters.put(key, value); }
    public boolean isReady() { return loaded != null; }
    public void destroy() { loaded = null; }

    public void loadAd() {
        AppLovinSdk.onMain(() -> {
            MaxAdListener current = listener;
            if (current == null) return;
            if (AppLovinSdk.applicationContext == null || !AppLovinSdk.getInstance(AppLovinSdk.applicationContext).isInitialized()) {
                current.onAdLoadFailed(adUnitId, new MaxError(-1, "SDK not initialized"));
            } else if (AppLovinSdk.failingUnits.contains(adUnitId)) {
                current.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
            } else {
                loaded = new MaxAd(adUnitId, format);
                current.onAdLoaded(loaded);
            }
        });
    }

    public void showAd(Activity activity) { showAd((String) null, activity); }

    /**
     * The activity is ignored and nothing appears on screen; the SDK plays the ad, whereas here
     * every callback fires at once on the main looper.
     */
    public void showAd(String placement, Activity activity) {
        MaxAd ad = loaded;
        loaded = null;
        AppLovinSdk.onMain(() -> {
            MaxAdListener current = listener;
            if (current == null) return;
            if (ad == null) {
                current.onAdDisplayFailed(null, new MaxError(-23, "Ad not ready"));
                return;
            }
            ad.placement = placement;
            current.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            if (AppLovinSdk.clickedUnits.contains(adUnitId)) current.onAdClicked(ad);
            onCompleted(ad);
            current.onAdHidden(ad);
        });
    }

    /** Runs after the ad played, before it is hidden. */
    void onCompleted(MaxAd ad) {}
}
