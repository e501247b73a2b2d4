/*
 * Receives interstitial load results from the SDK and ad-quality block events from the monitor,
 * and turns both into mediation events. The load handlers reach the adapter through AdapterRef and
 * do nothing when AdapterResolver yields null. Block events need no adapter and go straight to the
 * shared ExpirationListenerHolder.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class InterstitialLoadListener extends InterstitialAdLoadCallback implements AdQualityAdMonitorListener {
    public final AdapterRef adapterRef;
    public final AdQualityAdMonitor adMonitor;
    public final GoogleLoadParams config;
    public final AdapterLogger logger;
    public final ExpirationListenerHolder eventSink;

    public InterstitialLoadListener(
            AdapterRef adapterRef,
            AdQualityAdMonitor adMonitor,
            GoogleLoadParams config,
            AdapterLogger logger,
            ExpirationListenerHolder eventSink) {
        this.adapterRef = adapterRef;
        this.adMonitor = adMonitor;
        this.config = config;
        this.logger = logger;
        this.eventSink = eventSink;
    }

    @Override
    public final void onAdLoaded(InterstitialAd ad) {
        GoogleInterstitialAdapter adapter = (GoogleInterstitialAdapter) AdapterResolver.resolve(adapterRef, logger, "onAdLoaded");
        if (adapter == null) return;
        // When the monitor supplies an ad to show, it replaces the one the SDK delivered. The
        // response info that is logged and reported still comes from the SDK's ad.
        InterstitialAd adToShow = (InterstitialAd) adMonitor.getAdToShow();
        adapter.loadedAd = adToShow == null ? ad : adToShow;
        logger.info(() -> AdapterEventsKt.describeLoadedResponse(ad.getResponseInfo()));
        AdapterEventsKt.notifyLoaded(adapter, ad.getResponseInfo(), logger, null);
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        GoogleInterstitialAdapter adapter = (GoogleInterstitialAdapter) AdapterResolver.resolve(adapterRef, logger, "onAdFailedToLoad");
        if (adapter == null) return;
        logger.info(() -> AdapterEventsKt.describeLoadFailure(error, config));
        // The SDK's code and message are carried into RequestFailed, with null as its middle
        // argument.
        AdapterEventsKt.notifyFailedToLoad(adapter, new AdapterLoadError.RequestFailed(
                error.getCode(), null, error.getMessage()), logger);
    }

    @Override
    public final void onAdBlocked(AdQualityAdInfo ad, AdQualityAdBlockedInfo blockInfo) {
        logger.info(() -> "onAdBlocked: " + ad.getMediation() + " : " + ad.getAdUnitId() + ". Info: " + blockInfo);
        // A block is reported as an expiration, with the block info converted by
        // BlockedInfoMapper.
        AdapterEventsKt.notifyExpiration(eventSink, BlockedInfoMapper.toExpirationInfo(blockInfo));
    }
}
