// Stand-in for the AppLovin SDK's zone banner view: loadNextAd loads an ad of its zone through the
// ad service, and reports it to its load listener.
package com.applovin.adview;

import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinAdView extends FrameLayout {
    public final AppLovinAdSize size;
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;
    /**
     * This stub only stores the event and click listeners and never calls them, while the SDK's
     * view reports its events and clicks to them.
     */
    public AppLovinAdViewEventListener eventListener;
    public AppLovinAdClickListener clickListener;

    public AppLovinAdView(AppLovinAdSize size, String zoneId) {
        super(AppLovinSdk.applicationContext);
        this.size = size;
        this.zoneId = zoneId;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) { loadListener = listener; }
    public void setAdViewEventListener(AppLovinAdViewEventListener listener) { eventListener = listener; }
    public void setAdClickListener(AppLovinAdClickListener listener) { clickListener = listener; }
    public void destroy() { loadListener = null; }

    public void loadNextAd() {
        AppLovinSdk.getInstance(getContext()).getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
            @Override public void adReceived(com.applovin.sdk.AppLovinAd ad) { if (loadListener != null) loadListener.adReceived(ad); }
            @Override public void failedToReceiveAd(int errorCode) { if (loadListener != null) loadListener.failedToReceiveAd(errorCode); }
        });
    }
}
