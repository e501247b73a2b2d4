// Stand-in for the AppLovin SDK's zone rewarded ad: preload loads one ad of the zone through the ad
// service; show plays displayed, playback began, reward verified, playback ended fully watched,
// clicked (for a zone in AppLovinSdk.clickedUnits) and hidden, on the main looper.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

public final class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private volatile AppLovinAd ad;

    public AppLovinIncentivizedInterstitial(String zoneId) { this.zoneId = zoneId; }

    public void preload(AppLovinAdLoadListener listener) {
        AppLovinSdk.getInstance(AppLovinSdk.applicationContext).getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
            @Override public void adReceived(AppLovinAd received) {
                ad = received;
                listener.adReceived(received);
            }

            @Override public void failedToReceiveAd(int errorCode) { listener.failedToReceiveAd(errorCode); }
        });
    }

    public boolean isAdReadyToDisplay() { return ad != null; }

    public void show(Activity activity, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener videoListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        AppLovinAd shown = ad;
        if (shown == null) return;
        ad = null;
        // The activity is ignored and nothing is shown, unlike the SDK, which plays the ad and
        // reports progress as it happens; here every callback fires at once, with a verified
        // reward and a fully watched video.
        AppLovinSdk.onMain(() -> {
            displayListener.adDisplayed(shown);
            videoListener.videoPlaybackBegan(shown);
            rewardListener.userRewardVerified(shown, Collections.emptyMap());
            videoListener.videoPlaybackEnded(shown, 100.0, true);
            if (AppLovinSdk.clickedUnits.contains(zoneId)) clickListener.adClicked(shown);
            displayListener.adHidden(shown);
        });
    }
}
