// Stand-in for a MAX banner view: loadAd answers on the main looper (onAdLoaded and revenue paid,
// or onAdLoadFailed 204 for an ad unit in AppLovinSdk.failingUnits); auto-refresh is a flag.
package com.applovin.mediation.ads;

import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    public final Map<String, String> extraParameters = new ConcurrentHashMap<>();
    public final Map<String, Object> localExtraParameters = new ConcurrentHashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;
    public boolean autoRefresh = true;

    public MaxAdView(String adUnitId, MaxAdFormat format) {
        super(AppLovinSdk.applicationContext);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    /**
     * The configuration is ignored and the view is always a standard banner, whereas the SDK sizes
     * it by the configuration's adaptive type and width.
     */
    public MaxAdView(String adUnitId, MaxAdViewConfiguration configuration) {
        this(adUnitId, MaxAdFormat.BANNER);
    }

    public String getAdUnitId() { return adUnitId; }
    public String getPlacement() { return placement; }
    public void setPlacement(String placement) { this.placement = placement; }
    public void setListener(MaxAdViewAdListener listener) { this.listener = listener; }
    public void setRevenueListener(MaxAdRevenueListener listener) { revenueListener = listener; }
    public void setExtraParameter(String key, String value) { extraParameters.put(key, value); }
    public void setLocalExtraParameter(String key, Object value) { if (value != null) localExtraParameters.put(key, value); }
    /**
     * This only flips the flag; nothing reloads on a timer here, while the SDK refreshes the
     * banner by itself.
     */
    public void startAutoRefresh() { autoRefresh = true; }
    public void stopAutoRefresh() { autoRefresh = false; }
    public void destroy() { listener = null; }

    public void loadAd() {
        AppLovinSdk.onMain(() -> {
            MaxAdViewAdListener current = listener;
            if (current == null) return;
            if (AppLovinSdk.failingUnits.contains(adUnitId)) {
                current.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, format);
            ad.placement = placement;
            current.onAdLoaded(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }
}
