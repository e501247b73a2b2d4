/*
 * Forwards full-screen events of a shown rewarded ad to the AdMobRewardedAdapter's show listener.
 * Each handler first resolves the adapter through AdapterRef and returns quietly when that yields
 * null. It then calls the matching listener method or, when no show listener is set, only logs
 * that it is missing. Impressions go to notifyNetworkImpression together with the
 * useImpressionEcpm flag, not to the show listener.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class RewardedShowCallback extends FullScreenContentCallback {

    public final AdapterRef adapterRef;
    public final AdapterLogger logger;
    /**
     * Read only for useImpressionEcpm in onAdImpression.
     */
    public final GoogleLoadParams config;

    public RewardedShowCallback(AdapterRef adapterRef, GoogleLoadParams config, AdapterLogger logger) {
        this.adapterRef = adapterRef;
        this.logger = logger;
        this.config = config;
    }

    @Override
    public final void onAdClicked() {
        // The resolved object is cast to AdMobRewardedAdapter, so the AdapterRef given to this
        // callback has to hold that adapter type.
        AdMobRewardedAdapter fullscreenAdapter = (AdMobRewardedAdapter) AdapterResolver.resolve(adapterRef, logger, "onAdClicked");
        if (fullscreenAdapter == null) return;
        logger.debug(() -> "onAdClicked");
        AdapterShowListener showListener = fullscreenAdapter.getShowListener();
        if (showListener != null) {
            showListener.onClicked();
            return;
        }
        AdapterEventsKt.logMissingListener(logger, "onClicked");
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        AdMobRewardedAdapter fullscreenAdapter = (AdMobRewardedAdapter) AdapterResolver.resolve(adapterRef, logger, "onAdDismissedFullScreenContent");
        if (fullscreenAdapter == null) return;
        logger.debug(() -> "onAdDismissedFullScreenContent");
        AdapterShowListener showListener = fullscreenAdapter.getShowListener();
        if (showListener != null) {
            // Forwarded as onDismissed; nothing here clears the adapter's loaded ad.
            showListener.onDismissed();
            return;
        }
        AdapterEventsKt.logMissingListener(logger, "onDismissed");
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError error) {
        AdMobRewardedAdapter fullscreenAdapter = (AdMobRewardedAdapter) AdapterResolver.resolve(adapterRef, logger, "onAdFailedToShowFullScreenContent");
        if (fullscreenAdapter == null) return;
        logger.error(() -> AdapterEventsKt.describeShowFailure(error));
        // ShowFailed keeps only the SDK error code; the full error is logged just above at error
        // level.
        AdapterShowError.ShowFailed failed = new AdapterShowError.ShowFailed(error.getCode(), null);
        AdapterShowListener showListener = fullscreenAdapter.getShowListener();
        if (showListener != null) {
            showListener.onFailedToShow(failed);
            return;
        }
        AdapterEventsKt.logMissingListener(logger, "onFailedToShow");
    }

    @Override
    public final void onAdImpression() {
        AdMobRewardedAdapter fullscreenAdapter = (AdMobRewardedAdapter) AdapterResolver.resolve(adapterRef, logger, "onAdImpression");
        if (fullscreenAdapter == null) return;
        logger.debug(() -> "onAdImpression");
        // config.useImpressionEcpm is passed through unchanged, and the show listener is not
        // called for impressions.
        AdapterEventsKt.notifyNetworkImpression(fullscreenAdapter, logger, config.useImpressionEcpm);
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        AdMobRewardedAdapter fullscreenAdapter = (AdMobRewardedAdapter) AdapterResolver.resolve(adapterRef, logger, "onAdShowedFullScreenContent");
        if (fullscreenAdapter == null) return;
        logger.debug(() -> "onAdShowedFullScreenContent");
        AdapterShowListener showListener = fullscreenAdapter.getShowListener();
        if (showListener != null) {
            // Signals that the ad is on screen, reported once the SDK has shown the full-screen
            // content.
            showListener.onShowed();
            return;
        }
        AdapterEventsKt.logMissingListener(logger, "onShowed");
    }
}
