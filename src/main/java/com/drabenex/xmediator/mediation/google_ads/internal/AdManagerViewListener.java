/*
 * Receives Google AdListener events for a banner adapter and forwards them to the adapter's show
 * listener or to its load notifications. It also receives ad-quality block notices. Each ad event
 * first resolves the GoogleBannerAdapter through AdapterResolver under the event's name and
 * returns early if that gives null. When the show listener is unset, the name of the missed
 * callback is logged instead. Blocked ads need no adapter: BlockedInfoMapper turns the notice into
 * expiration info, which goes to qualityReporter.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class AdManagerViewListener extends AdListener implements AdQualityAdMonitorListener {

    /**
     * Strong or weak handle to the banner adapter; every event resolves it afresh instead of
     * caching the adapter.
     */
    public final AdapterRef adapterHolder;
    public final AdapterLogger eventLog;
    public final GoogleLoadParams config;
    /**
     * Receives expiration notices when ad quality blocks an ad.
     */
    public final ExpirationListenerHolder qualityReporter;

    public AdManagerViewListener(
            AdapterRef holder,
            AdapterLogger eventLog,
            GoogleLoadParams params,
            ExpirationListenerHolder qualityReporter
    ) {
        this.adapterHolder = holder;
        this.eventLog = eventLog;
        this.config = params;
        this.qualityReporter = qualityReporter;
    }

    @Override
    public void onAdClosed() {
        GoogleBannerAdapter instance = (GoogleBannerAdapter) AdapterResolver.resolve(
                this.adapterHolder, this.eventLog, "onAdClosed");
        if (instance == null) return;

        this.eventLog.debug(() -> "onAdClosed");
        AdapterShowListener showListener = instance.getShowListener();
        if (showListener != null) {
            showListener.onDismissed();
            return;
        }
        AdapterEventsKt.logMissingListener(this.eventLog, "onDismissed");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        GoogleBannerAdapter instance = (GoogleBannerAdapter) AdapterResolver.resolve(
                this.adapterHolder, this.eventLog, "onAdFailedToLoad");
        if (instance == null) return;

        // The failure is logged with the load params for context, then becomes RequestFailed
        // carrying the Google error code and message, with the middle argument left null.
        this.eventLog.info(() -> AdapterEventsKt.describeLoadFailure(error, this.config));
        AdapterLoadError loadError = new AdapterLoadError.RequestFailed(
                error.getCode(),
                null,
                error.getMessage()
        );
        AdapterEventsKt.notifyFailedToLoad(instance, loadError, this.eventLog);
    }

    @Override
    public void onAdImpression() {
        GoogleBannerAdapter instance = (GoogleBannerAdapter) AdapterResolver.resolve(
                this.adapterHolder, this.eventLog, "onAdImpression");
        if (instance == null) return;

        this.eventLog.debug(() -> "onAdImpression");
        // When useImpressionEcpm is set, the Google impression is not forwarded here at all;
        // otherwise it becomes onNetworkImpression.
        if (!this.config.useImpressionEcpm) {
            AdapterShowListener showListener = instance.getShowListener();
            if (showListener != null) {
                showListener.onNetworkImpression();
                return;
            }
            AdapterEventsKt.logMissingListener(this.eventLog, "onNetworkImpression");
        }
    }

    @Override
    public void onAdLoaded() {
        GoogleBannerAdapter instance = (GoogleBannerAdapter) AdapterResolver.resolve(
                this.adapterHolder, this.eventLog, "onAdLoaded");
        if (instance == null) return;

        // Response info is read from the adapter's adView, or is null when there is no view, and
        // the same value goes to both the log and notifyLoaded.
        this.eventLog.info(
                () -> AdapterEventsKt.describeLoadedResponse(
                        instance.adView != null ? instance.adView.getResponseInfo() : null));
        AdapterEventsKt.notifyLoaded(
                instance, instance.adView != null ? instance.adView.getResponseInfo() : null,
                this.eventLog, null);
    }

    @Override
    public void onAdOpened() {
        GoogleBannerAdapter instance = (GoogleBannerAdapter) AdapterResolver.resolve(
                this.adapterHolder, this.eventLog, "onAdOpened");
        if (instance == null) return;

        this.eventLog.debug(() -> "onAdOpened");
        // A Google open on a banner is reported as a click followed by a show. The listener is
        // looked up for each of them, so if it is missing, both callback names are logged.
        AdapterShowListener showListener = instance.getShowListener();
        if (showListener != null) {
            showListener.onClicked();
        } else {
            AdapterEventsKt.logMissingListener(this.eventLog, "onClicked");
        }
        AdapterShowListener showListener2 = instance.getShowListener();
        if (showListener2 != null) {
            showListener2.onShowed();
            return;
        }
        AdapterEventsKt.logMissingListener(this.eventLog, "onShowed");
    }

    @Override
    public void onAdBlocked(
            AdQualityAdInfo adInfo,
            AdQualityAdBlockedInfo info
    ) {
        this.eventLog.info(
                () -> "onAdBlocked: " + adInfo.getMediation() + " : " + adInfo.getAdUnitId() + ". Info: " + info);
        // The block reason and extras become BlockedByAdQuality expiration info; this path never
        // resolves the adapter.
        final AdapterExpirationInfo expirationInfo = BlockedInfoMapper.toExpirationInfo(info);
        AdapterEventsKt.notifyExpiration(this.qualityReporter, expirationInfo);
    }
}
