// Stand-in for the Google Mobile Ads SDK's native ad (see com.google.android.gms.ads.MobileAds and
// AdLoader): text assets named after its ad unit, no icon, images or media. Its impression (with the
// paid event of a unit with revenueMicros, and the click of a clicked unit) comes once, when the
// NativeAdView it is set on is attached.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Collections;
import java.util.List;

/**
 * Concrete with a public constructor, unlike the SDK's abstract NativeAd, which only its loader
 * creates.
 */
public class NativeAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private final AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private boolean impressed;
    private boolean destroyed;

    public NativeAd(String adUnitId, ResponseInfo responseInfo, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
        this.adListener = adListener;
    }

    public String getHeadline() { return "AdMob native ad"; }
    public String getBody() { return "Native ad of " + adUnitId; }
    public String getCallToAction() { return "Install"; }
    public Image getIcon() { return null; }
    public List<Image> getImages() { return Collections.emptyList(); }
    public Double getStarRating() { return null; }
    public String getStore() { return null; }
    public String getPrice() { return null; }
    public String getAdvertiser() { return null; }
    public MediaContent getMediaContent() { return null; }
    public ResponseInfo getResponseInfo() { return responseInfo; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }
    /**
     * Only sets a flag that stops a later impression; views and listeners stay referenced.
     */
    public void destroy() { destroyed = true; }

    void impress() {
        if (destroyed || impressed || adListener == null) return;
        impressed = true;
        adListener.onAdImpression();
        Long micros = MobileAds.revenueMicros.get(adUnitId);
        // The paid value is always PRECISE and in USD here, while the SDK reports the precision
        // and currency it received.
        if (micros != null && onPaidEventListener != null) onPaidEventListener.onPaidEvent(new AdValue(AdValue.PrecisionType.PRECISE, "USD", micros));
        if (MobileAds.clickedUnits.contains(adUnitId)) adListener.onAdClicked();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
        public abstract Uri getUri();
    }
}
