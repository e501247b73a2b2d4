// Stand-in for a MAX ad: what the stand-in's ads of one ad unit carry (revenue from
// AppLovinSdk.revenues, the "AppLovin" network, a waterfall name). Plain fields, read by getters.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAd {
    public final String adUnitId;
    public final MaxAdFormat format;
    public final double revenue;
    public String placement;
    public String networkName = "AppLovin";
    public String creativeId = "creative-1";
    public Object waterfall;
    public MaxNativeAd nativeAd;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
        Double set = AppLovinSdk.revenues.get(adUnitId);
        this.revenue = set != null ? set : AppLovinSdk.defaultRevenue;
        this.waterfall = "waterfall of " + adUnitId;
    }

    public String getAdUnitId() { return adUnitId; }
    public MaxAdFormat getFormat() { return format; }
    public AppLovinSdkUtils.Size getSize() { return new AppLovinSdkUtils.Size(format.width, format.height); }
    public String getNetworkName() { return networkName; }
    /**
     * Gives the ad unit id, where the SDK gives the mediated network's own placement id.
     */
    public String getNetworkPlacement() { return adUnitId; }
    public String getPlacement() { return placement; }
    public String getCreativeId() { return creativeId; }
    public String getAdReviewCreativeId() { return creativeId; }
    public double getRevenue() { return revenue; }
    /**
     * Always "exact" here, while the SDK reports each ad's precision, which can also be estimated
     * or publisher defined.
     */
    public String getRevenuePrecision() { return "exact"; }
    public Object getWaterfall() { return waterfall; }
    public MaxNativeAd getNativeAd() { return nativeAd; }
}
