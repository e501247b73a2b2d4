// Stand-in for a MAX native ad's assets: a title, body, advertiser and call to action.
package com.applovin.mediation.nativeAds;

import android.view.View;

public final class MaxNativeAd {
    public String getTitle() { return "Stand-in native ad"; }
    public String getBody() { return "Body of the stand-in native ad"; }
    public String getAdvertiser() { return "AppLovin stand-in"; }
    public String getCallToAction() { return "Install"; }
    public MaxNativeAdImage getIcon() { return null; }
    public MaxNativeAdImage getMainImage() { return null; }
    public Double getStarRating() { return null; }
    public View getOptionsView() { return null; }
    public View getMediaView() { return null; }
    public float getMediaContentAspectRatio() { return 0f; }
}
