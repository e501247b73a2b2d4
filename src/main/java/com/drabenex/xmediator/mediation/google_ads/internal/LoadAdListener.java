/*
 * Bridges a bidder banner view's AdListener to a suspended load and to the owner's show listener.
 * Load success resumes the continuation with a pair of the owner's adView and a null error.
 * Failure logs, then resumes with a null view and a RequestFailed. Impression, open and close
 * events go straight to the BannerBidderAdapter's show listener with no adapter resolution,
 * because this listener holds the owner directly.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.utils.SafeContinuation;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import kotlin.TuplesKt;

public final class LoadAdListener extends AdListener {

    public final BannerBidderAdapter owner;
    /**
     * May be null, in which case load results are not delivered at all, while show events still
     * are.
     */
    public final SafeContinuation continuation;

    public LoadAdListener(
            BannerBidderAdapter self,
            SafeContinuation continuation
    ) {
        this.continuation = continuation;
        this.owner = self;
    }

    @Override
    public void onAdLoaded() {
        if (continuation != null) {
            // The pair is (view, error): success puts the owner's adView first and null second.
            continuation.resume(TuplesKt.to(this.owner.adView, null));
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        if (continuation != null) {
            this.owner.eventLogger.info(
                    () -> AdapterEventsKt.describeLoadFailure(error, this.owner.adConfig));
            // Failure mirrors the success pair: null view first, then a RequestFailed with the
            // Google code and message.
            continuation.resume(TuplesKt.to(null,
                    new AdapterLoadError.RequestFailed(
                            error.getCode(),
                            null,
                            error.getMessage())
            ));
        }
    }

    @Override
    public void onAdImpression() {
        this.owner.eventLogger.debug(() -> "onAdImpression");
        AdapterLogger logger = this.owner.eventLogger;
        AdapterShowListener listener = this.owner.getShowListener();
        if (listener != null) {
            // There is no useImpressionEcpm check here, so every impression is forwarded.
            listener.onNetworkImpression();
        } else {
            AdapterEventsKt.logMissingListener(logger, "onNetworkImpression");
        }
    }

    @Override
    public void onAdOpened() {
        // An open is reported as a click followed by a show, the same mapping the ad-manager
        // banner listener uses.
        this.owner.eventLogger.debug(() -> "onAdOpened");
        AdapterLogger logger = this.owner.eventLogger;
        AdapterShowListener listener = this.owner.getShowListener();
        if (listener != null) {
            listener.onClicked();
        } else {
            AdapterEventsKt.logMissingListener(logger, "onClicked");
        }

        AdapterLogger logger2 = this.owner.eventLogger;
        AdapterShowListener listener2 = this.owner.getShowListener();
        if (listener2 != null) {
            listener2.onShowed();
        } else {
            AdapterEventsKt.logMissingListener(logger2, "onShowed");
        }
    }

    @Override
    public void onAdClosed() {
        this.owner.eventLogger.debug(() -> "onAdClosed");
        AdapterLogger logger = this.owner.eventLogger;
        AdapterShowListener listener = this.owner.getShowListener();
        if (listener != null) {
            listener.onDismissed();
        } else {
            AdapterEventsKt.logMissingListener(logger, "onDismissed");
        }
    }
}
