/*
 * Forwards full-screen events of a shown interstitial to the GoogleInterstitialAdapter's show
 * listener. Each handler first resolves the adapter through AdapterRef and returns quietly when
 * that yields null. It then calls the matching listener method or, when no show listener is set,
 * only logs that it is missing. Impressions go to notifyNetworkImpression together with the
 * useImpressionEcpm flag, not to the show listener.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class InterstitialShowCallback extends FullScreenContentCallback {

    public final AdapterRef adapterRef;
    public final AdapterLogger logger;
    /**
     * Read only for useImpressionEcpm in onAdImpression.
     */
    public final GoogleLoadParams config;

    public InterstitialShowCallback(AdapterRef adapterRef, GoogleLoadParams config, AdapterLogger logger) {
        this.adapterRef = adapterRef;
        this.logger = logger;
        this.config = config;
    }

    @Override
    public final void onAdClicked() {
        GoogleInterstitialAdapter adapter = (GoogleInterstitialAdapter) AdapterResolver.resolve(adapterRef, logger, "onAdClicked");
        if (adapter == null) return;
        logger.debug(() -> "onAdClicked");
        AdapterShowListener showListener = adapter.getShowListener();
        if (showListener != null) {
            showListener.onClicked();
            return;
        }
        AdapterEventsKt.logMissingListener(logger, "onClicked");
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        GoogleInterstitialAdapter adapter = (GoogleInterstitialAdapter) AdapterResolver.resolve(adapterRef, logger, "onAdDismissedFullScreenContent");
        if (adapter == null) return;
        logger.debug(() -> "onAdDismissedFullScreenContent");
        AdapterShowListener showListener = adapter.getShowListener();
        if (showListener != null) {
            // Dismissal leaves the adapter's loadedAd in place; only the adapter's onDestroy
            // clears it.
            showListener.onDismissed();
            return;
        }
        AdapterEventsKt.logMissingListener(logger, "onDismissed");
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError error) {
        GoogleInterstitialAdapter adapter = (GoogleInterstitialAdapter) AdapterResolver.resolve(adapterRef, logger, "onAdFailedToShowFullScreenContent");
        if (adapter == null) return;
        logger.error(() -> AdapterEventsKt.describeShowFailure(error));
        // ShowFailed keeps only the SDK error code; the full error is logged just above at error
        // level.
        AdapterShowError.ShowFailed failed = new AdapterShowError.ShowFailed(error.getCode(), null);
        AdapterShowListener showListener = adapter.getShowListener();
        if (showListener != null) {
            showListener.onFailedToShow(failed);
            return;
        }
        AdapterEventsKt.logMissingListener(logger, "onFailedToShow");
    }

    @Override
    public final void onAdImpression() {
        GoogleInterstitialAdapter adapter = (GoogleInterstitialAdapter) AdapterResolver.resolve(adapterRef, logger, "onAdImpression");
        if (adapter == null) return;
        logger.debug(() -> "onAdImpression");
        // config.useImpressionEcpm is passed through unchanged, and the show listener is not
        // called for impressions.
        AdapterEventsKt.notifyNetworkImpression(adapter, logger, config.useImpressionEcpm);
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        GoogleInterstitialAdapter adapter = (GoogleInterstitialAdapter) AdapterResolver.resolve(adapterRef, logger, "onAdShowedFullScreenContent");
        if (adapter == null) return;
        logger.debug(() -> "onAdShowedFullScreenContent");
        AdapterShowListener showListener = adapter.getShowListener();
        if (showListener != null) {
            // This is the SDK confirming the ad is on screen; the adapter's onShowed only requests
            // the show.
            showListener.onShowed();
            return;
        }
        AdapterEventsKt.logMissingListener(logger, "onShowed");
    }
}
