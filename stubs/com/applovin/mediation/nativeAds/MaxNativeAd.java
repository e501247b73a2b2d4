// Stand-in for a MAX native ad's assets: a title, body, advertiser and call to action, and its image type.
package com.applovin.mediation.nativeAds;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

public final class MaxNativeAd {
    /**
     * The text assets are fixed and there are no images, media or options view, where the SDK
     * gives the served creative's assets.
     */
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

    /** A native ad image (none in the stand-in's ads). */
    public static final class MaxNativeAdImage {
        public Drawable getDrawable() { return null; }
        public Uri getUri() { return null; }
    }
}
