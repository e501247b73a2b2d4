/*
 * Forwards Google full-screen callbacks for an app-open ad to the GoogleAppOpenAdapter's show
 * listener. Each callback resolves the adapter through AdapterResolver under its own event name
 * and returns early when that gives null. It then calls the matching listener method, or logs that
 * the listener was missing. Impressions go through notifyNetworkImpression with the
 * useImpressionEcpm flag. Show failures become ShowFailed carrying the Google error code.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class AppOpenContentCallback extends FullScreenContentCallback {

    /**
     * Strong or weak handle to the adapter, chosen by GoogleAppOpenAdapter from
     * useHardAdapterReference when it creates this callback.
     */
    public final AdapterRef adapterHolder;
    public final AdapterLogger eventLog;
    /**
     * Only its useImpressionEcpm flag is read here.
     */
    public final GoogleLoadParams config;

    public AppOpenContentCallback(
            AdapterRef holder,
            GoogleLoadParams config,
            AdapterLogger log
    ) {
        this.adapterHolder = holder;
        this.eventLog = log;
        this.config = config;
    }

    @Override
    public void onAdClicked() {
        GoogleAppOpenAdapter self = (GoogleAppOpenAdapter) AdapterResolver.resolve(
                this.adapterHolder, this.eventLog, "onAdClicked");
        if (self == null) return;

        this.eventLog.debug(() -> "onAdClicked");
        AdapterShowListener showListener = self.getShowListener();
        if (showListener != null) {
            showListener.onClicked();
            return;
        }
        AdapterEventsKt.logMissingListener(this.eventLog, "onClicked");
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        GoogleAppOpenAdapter self = (GoogleAppOpenAdapter) AdapterResolver.resolve(
                this.adapterHolder, this.eventLog, "onAdDismissedFullScreenContent");
        if (self == null) return;

        this.eventLog.debug(() -> "onAdDismissedFullScreenContent");
        AdapterShowListener showListener = self.getShowListener();
        if (showListener != null) {
            showListener.onDismissed();
            return;
        }
        AdapterEventsKt.logMissingListener(this.eventLog, "onDismissed");
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        GoogleAppOpenAdapter self = (GoogleAppOpenAdapter) AdapterResolver.resolve(
                this.adapterHolder, this.eventLog, "onAdFailedToShowFullScreenContent");
        if (self == null) return;

        // Logged at error level; only the numeric code is carried into ShowFailed, and the message
        // slot stays null.
        this.eventLog.error(() -> AdapterEventsKt.describeShowFailure(error));
        AdapterShowError.ShowFailed showError = new AdapterShowError.ShowFailed(error.getCode(), null);
        AdapterShowListener showListener = self.getShowListener();
        if (showListener != null) {
            showListener.onFailedToShow(showError);
            return;
        }
        AdapterEventsKt.logMissingListener(this.eventLog, "onFailedToShow");
    }

    @Override
    public void onAdImpression() {
        GoogleAppOpenAdapter instance = (GoogleAppOpenAdapter) AdapterResolver.resolve(
                this.adapterHolder, this.eventLog, "onAdImpression");
        if (instance == null) return;

        this.eventLog.debug(() -> "onAdImpression");
        // The flag is passed along rather than checked here, unlike the banner listener, which
        // tests useImpressionEcpm itself.
        AdapterEventsKt.notifyNetworkImpression(
                instance, this.eventLog, this.config.useImpressionEcpm);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        GoogleAppOpenAdapter self = (GoogleAppOpenAdapter) AdapterResolver.resolve(
                this.adapterHolder, this.eventLog, "onAdShowedFullScreenContent");
        if (self == null) return;

        this.eventLog.debug(() -> "onAdShowedFullScreenContent");
        AdapterShowListener showListener = self.getShowListener();
        if (showListener != null) {
            showListener.onShowed();
            return;
        }
        AdapterEventsKt.logMissingListener(this.eventLog, "onShowed");
    }
}
