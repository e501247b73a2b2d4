/*
 * Relays full-screen show events from the Google SDK to the adapter's show listener. Each callback
 * resolves the adapter through its AdapterRef and drops the event if that yields null. Otherwise
 * it logs the event, then calls the matching listener method or logs that no listener is set.
 * Impressions go to notifyNetworkImpression instead of the listener.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class FullScreenCallback extends FullScreenContentCallback {
    public final AdapterRef adapterRef;
    public final AdapterLogger logger;
    public final GoogleLoadParams config;

    public FullScreenCallback(AdapterRef adapterRef, GoogleLoadParams config, AdapterLogger logger) {
        this.adapterRef = adapterRef;
        this.logger = logger;
        this.config = config;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        InterstitialAdapter adapter = (GoogleAppOpenAdapter2) AdapterResolver.resolve(adapterRef, logger, "onAdDismissedFullScreenContent");
        // Null means the adapter could not be resolved, so there is nothing to forward the event
        // to.
        if (adapter == null) {
            return;
        }
        logger.debug(() -> "onAdDismissedFullScreenContent");
        // The listener is read at event time, so one set or replaced after show() is still
        // reached.
        AdapterShowListener listener = adapter.getShowListener();
        if (listener != null) {
            listener.onDismissed();
        } else {
            AdapterEventsKt.logMissingListener(logger, "onDismissed");
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        InterstitialAdapter adapter = (GoogleAppOpenAdapter2) AdapterResolver.resolve(adapterRef, logger, "onAdFailedToShowFullScreenContent");
        if (adapter == null) {
            return;
        }
        logger.error(() -> AdapterEventsKt.describeShowFailure(error));
        // Only the SDK error code is forwarded; the message slot is null, so the detail appears
        // only in the log line above.
        AdapterShowError failure = new AdapterShowError.ShowFailed(Integer.valueOf(error.getCode()), null);
        AdapterShowListener listener = adapter.getShowListener();
        if (listener != null) {
            listener.onFailedToShow(failure);
        } else {
            AdapterEventsKt.logMissingListener(logger, "onFailedToShow");
        }
    }

    @Override
    public void onAdImpression() {
        GoogleAppOpenAdapter2 adapter = (GoogleAppOpenAdapter2) AdapterResolver.resolve(adapterRef, logger, "onAdImpression");
        if (adapter == null) {
            return;
        }
        logger.debug(() -> "onAdImpression");
        // The config's useImpressionEcpm flag is passed along unchanged with the impression.
        AdapterEventsKt.notifyNetworkImpression(adapter, logger, config.useImpressionEcpm);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        InterstitialAdapter adapter = (GoogleAppOpenAdapter2) AdapterResolver.resolve(adapterRef, logger, "onAdShowedFullScreenContent");
        if (adapter == null) {
            return;
        }
        logger.debug(() -> "onAdShowedFullScreenContent");
        AdapterShowListener listener = adapter.getShowListener();
        if (listener != null) {
            listener.onShowed();
        } else {
            AdapterEventsKt.logMissingListener(logger, "onShowed");
        }
    }

    @Override
    public void onAdClicked() {
        InterstitialAdapter adapter = (GoogleAppOpenAdapter2) AdapterResolver.resolve(adapterRef, logger, "onAdClicked");
        if (adapter == null) {
            return;
        }
        logger.debug(() -> "onAdClicked");
        AdapterShowListener listener = adapter.getShowListener();
        if (listener != null) {
            listener.onClicked();
        } else {
            AdapterEventsKt.logMissingListener(logger, "onClicked");
        }
    }
}
