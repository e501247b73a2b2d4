// Stand-in for the Google Mobile Ads SDK's native ad (see com.google.android.gms.ads.MobileAds): only
// the asset getters the adapters' logging reads; native ads are not loaded by the stand-in yet.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.MediaContent;

import java.util.List;

public abstract class NativeAd {
    public abstract String getHeadline();
    public abstract String getBody();
    public abstract String getCallToAction();
    public abstract Image getIcon();
    public abstract List<Image> getImages();
    public abstract Double getStarRating();
    public abstract String getStore();
    public abstract String getPrice();
    public abstract String getAdvertiser();
    public abstract MediaContent getMediaContent();

    public abstract static class Image {
        public abstract Drawable getDrawable();
        public abstract Uri getUri();
    }
}
