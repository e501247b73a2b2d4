// Stand-in for the Google Mobile Ads SDK's banner view (see MobileAds): loadAd answers on the main
// looper (loaded, or no fill for a failing unit); once loaded and attached to a window it reports
// its impression, the paid event (a unit with revenueMicros) and, for a clicked unit, the click and
// the opened ad. After destroy() nothing calls back.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean destroyed;
    private boolean impressed;

    protected BaseAdView(Context context) { super(context); }

    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public AdListener getAdListener() { return adListener; }
    public void setAdListener(AdListener listener) { adListener = listener; }
    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }
    public ResponseInfo getResponseInfo() { return responseInfo; }

    public void loadAd(AdRequest request) {
        MobileAds.onMain(() -> {
            if (destroyed || adListener == null) return;
            LoadAdError error = MobileAds.loadError(adUnitId);
            if (error != null) {
                adListener.onAdFailedToLoad(error);
                return;
            }
            responseInfo = new ResponseInfo(adUnitId, request);
            impressed = false;
            adListener.onAdLoaded();
            if (isAttachedToWindow()) impress();
        });
    }

    /**
     * Only sets a flag that silences later callbacks; the Google SDK also releases the view's ad.
     */
    public void destroy() { destroyed = true; }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (responseInfo != null) MobileAds.onMain(this::impress);
    }

    private void impress() {
        if (destroyed || impressed || adListener == null) return;
        impressed = true;
        adListener.onAdImpression();
        Long micros = MobileAds.revenueMicros.get(adUnitId);
        // Always PRECISE in USD at the amount set for the unit, whereas the Google SDK reports the
        // actual impression's value and precision.
        if (micros != null && onPaidEventListener != null) onPaidEventListener.onPaidEvent(new AdValue(AdValue.PrecisionType.PRECISE, "USD", micros));
        if (MobileAds.clickedUnits.contains(adUnitId)) {
            adListener.onAdClicked();
            adListener.onAdOpened();
        }
    }
}
