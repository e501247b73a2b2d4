// Stand-in for the MAX native ad loader: loadAd answers on the main looper with a MaxAd carrying a
// MaxNativeAd (and revenue paid), or onNativeAdLoadFailed 204 for an ad unit in
// AppLovinSdk.failingUnits; render binds the ad to its view.
package com.applovin.mediation.nativeAds;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MaxNativeAdLoader {
    private final String adUnitId;
    public final Map<String, String> extraParameters = new ConcurrentHashMap<>();
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;

    public MaxNativeAdLoader(String adUnitId) { this.adUnitId = adUnitId; }

    public void setNativeAdListener(MaxNativeAdListener listener) { this.listener = listener; }
    public void setRevenueListener(MaxAdRevenueListener listener) { revenueListener = listener; }
    public void setPlacement(String placement) { this.placement = placement; }
    public void setExtraParameter(String key, String value) { extraParameters.put(key, value); }
    public void destroy(MaxAd ad) {}
    public void destroy() { listener = null; }

    public void loadAd() {
        AppLovinSdk.onMain(() -> {
            MaxNativeAdListener current = listener;
            if (current == null) return;
            if (AppLovinSdk.failingUnits.contains(adUnitId)) {
                current.onNativeAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE);
            ad.nativeAd = new MaxNativeAd();
            current.onNativeAdLoaded(null, ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }

    public boolean render(MaxNativeAdView view, MaxAd ad) {
        ad.placement = placement;
        return ad.getNativeAd() != null;
    }
}
