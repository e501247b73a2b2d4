// Stand-in for the MAX native ad loader: loadAd answers on the main looper with a MaxAd carrying a
// MaxNativeAd, or onNativeAdLoadFailed 204 for an ad unit in AppLovinSdk.failingUnits; render puts
// the ad's title, body and call to action into the views its binder names, then pays the revenue
// (the impression) and, for an ad unit in AppLovinSdk.clickedUnits, reports a click.
package com.applovin.mediation.nativeAds;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import android.widget.TextView;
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
    /**
     * Does nothing, while the SDK releases the given ad's resources.
     */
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
        });
    }

    public boolean render(MaxNativeAdView view, MaxAd ad) {
        ad.placement = placement;
        MaxNativeAd assets = ad.getNativeAd();
        if (assets == null) return false;
        // Only the four text assets are set; icon, media, options and star-rating views stay
        // empty, while the SDK fills them too.
        setText(view, view.binder.titleTextViewId, assets.getTitle());
        setText(view, view.binder.bodyTextViewId, assets.getBody());
        setText(view, view.binder.advertiserTextViewId, assets.getAdvertiser());
        setText(view, view.binder.callToActionButtonId, assets.getCallToAction());
        AppLovinSdk.onMain(() -> {
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            if (listener != null && AppLovinSdk.clickedUnits.contains(adUnitId)) listener.onNativeAdClicked(ad);
        });
        return true;
    }

    private static void setText(MaxNativeAdView view, int id, String text) {
        TextView textView = id == 0 ? null : view.findViewById(id);
        if (textView != null) textView.setText(text);
    }
}
