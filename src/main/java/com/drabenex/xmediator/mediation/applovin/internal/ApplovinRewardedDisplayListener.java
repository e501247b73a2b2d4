/*
 * Bridges AppLovin display and click callbacks for a rewarded ad to the adapter's show and reward
 * listeners. The adapter is held only through a WeakReference, so once it has been collected each
 * callback just logs. On hide it reads the ApplovinRewardState given at construction to decide
 * whether to grant the reward, and then reports the dismissal.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.rewarded.RewardListener;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.lang.ref.WeakReference;

public final class ApplovinRewardedDisplayListener implements AppLovinAdDisplayListener, AppLovinAdClickListener {
    public final ApplovinRewardState rewardState;
    /**
     * A weak reference does not keep the adapter alive; get() returns null after it has been
     * collected, and every callback checks for that.
     */
    public final WeakReference<AppLovinRewardedAdapter> adapterRef;

    /**
     * The reward state is held by a strong reference, while the adapter is held weakly.
     */
    public ApplovinRewardedDisplayListener(AppLovinRewardedAdapter adapter, ApplovinRewardState applovinRewardState) {
        this.rewardState = applovinRewardState;
        this.adapterRef = new WeakReference<>(adapter);
    }

    @Override
    public final void adClicked(AppLovinAd appLovinAd) {
        // The ad may be null here and the log message handles that, unlike adDisplayed and
        // adHidden, which require a non-null ad.
        XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> clickedMessage(appLovinAd));
        AppLovinRewardedAdapter appLovinRewardedAdapter = this.adapterRef.get();
        if (appLovinRewardedAdapter != null) {
            AdapterShowListener showListener = appLovinRewardedAdapter.getShowListener();
            if (showListener != null) {
                showListener.onClicked();
            }
        }
    }

    public static final String clickedMessage(AppLovinAd appLovinAd) {
        return "Rewarded adClicked zoneId: " + (appLovinAd == null ? null : appLovinAd.getZoneId());
    }

    @Override
    public final void adDisplayed(AppLovinAd appLovinAd) {
        appLovinAd.getClass();
        XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> displayedMessage(appLovinAd));
        AppLovinRewardedAdapter appLovinRewardedAdapter = this.adapterRef.get();
        if (appLovinRewardedAdapter != null) {
            AdapterShowListener showListener = appLovinRewardedAdapter.getShowListener();
            if (showListener != null) {
                // No state is recorded on display; only the show listener is notified.
                showListener.onShowed();
            }
        }
    }

    public static final String displayedMessage(AppLovinAd appLovinAd) {
        return "Rewarded adDisplayed zoneId: " + appLovinAd.getZoneId();
    }

    @Override
    public final void adHidden(AppLovinAd appLovinAd) {
        appLovinAd.getClass();
        XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> hiddenMessage(appLovinAd));
        AppLovinRewardedAdapter appLovinRewardedAdapter = this.adapterRef.get();
        if (appLovinRewardedAdapter != null) {
            // The flags are read as they stand at hide time, and a playback or verification
            // callback that arrives after this point grants nothing.
            ApplovinRewardState applovinRewardState = this.rewardState;
            // The reward is granted only when verified and the video was fully watched.
            if (applovinRewardState.rewardVerified && applovinRewardState.fullyWatched) {
                RewardListener rewardListener = appLovinRewardedAdapter.getRewardListener();
                if (rewardListener != null) {
                    rewardListener.onEarnReward();
                }
            }
            // The dismissal is reported after any reward, whether or not the reward was granted.
            AdapterShowListener showListener = appLovinRewardedAdapter.getShowListener();
            if (showListener != null) {
                showListener.onDismissed();
            }
        }
    }

    public static final String hiddenMessage(AppLovinAd appLovinAd) {
        return "Rewarded adHidden zoneId: " + appLovinAd.getZoneId();
    }
}
