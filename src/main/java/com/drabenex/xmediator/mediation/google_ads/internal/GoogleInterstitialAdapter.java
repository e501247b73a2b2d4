/*
 * Loads and shows a Google Ad Manager interstitial for the mediation core, with an ad-quality
 * monitor placed around the load. The constructor creates the monitor and an
 * InterstitialLoadListener, and the monitor's start call yields loadCallback, which onLoad passes
 * to AdManagerInterstitialAd.load. The listener later stores the loaded ad in loadedAd, which
 * isReady checks and onShowed uses; onDestroy detaches its callbacks and drops it. The
 * ExpirationListenerHolder is shared with the listener, so a block the monitor reports reaches
 * whatever listener setExpirationListener installed.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation;
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable;
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.google.android.gms.ads.AbstractAdRequestBuilder;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.ref.WeakReference;

public final class GoogleInterstitialAdapter extends InterstitialAdapter implements Expirable {

    public final GoogleLoadParams config;
    public final Context context;
    public final AdapterLogger logger;
    public final WeakReference <Activity> weakRef;
    /**
     * Set by InterstitialLoadListener.onAdLoaded and cleared by onDestroy; null means nothing is
     * ready to show.
     */
    public InterstitialAd loadedAd;
    public final InterstitialAdLoadCallback loadCallback;
    public final AdQualityAdMonitor adQualityMonitor;
    /**
     * Shared with the load listener; setExpirationListener and getExpirationListener both go
     * through this holder.
     */
    public final ExpirationListenerHolder eventSink;

    public GoogleInterstitialAdapter(GoogleLoadParams config, Application context, AdapterLogger logger, WeakReference <Activity> weakRef) {
        this.config = config;
        this.context = context;
        this.logger = logger;
        this.weakRef = weakRef;
        eventSink = new ExpirationListenerHolder();
        adQualityMonitor = AdQualityServiceProvider.INSTANCE
                .getService()
                .monitor(
                        new AdQualityAdInfo(
                                null,
                                this.config.adUnitId,
                                AdType.INTERSTITIAL,
                                AdQualityMediation.ADMANAGER)
                );
        // Either a strong or a weak reference to this adapter, depending on the configuration.
        InterstitialLoadListener listener = new InterstitialLoadListener(
                config.useHardAdapterReference ? new AdapterRef(null, this) : new AdapterRef(new WeakReference <>(this), null),
                adQualityMonitor,
                config,
                logger,
                eventSink
        );
        // The SDK load receives the object returned by the monitor's start, not the listener
        // itself; that returned object is what the SDK reports load results to.
        loadCallback = (InterstitialAdLoadCallback) adQualityMonitor.start(listener, listener);
    }

    @Override
    public final boolean isReady() {
        boolean isAdReady = this.loadedAd != null;
        logger.debug(() -> "Adapter isReady() called - Result: " + isAdReady);
        return isAdReady;
    }

    @Override
    public final void onLoad() {
        logger.debug(() -> "Adapter load() called");
        final AdManagerAdRequest.Builder builderBase = new AdManagerAdRequest.Builder();
        // Targeting from config.customTargeting is applied first, then the request agent, then
        // AdRequestHelper adds options from the activity reference and consent before build.
        final AbstractAdRequestBuilder builderWithTargeting = RequestBuilders.applyTargeting(builderBase, config.customTargeting);
        final AbstractAdRequestBuilder finalBuilder = builderWithTargeting.setRequestAgent(config.mediationName);
        final AdManagerAdRequest adRequest = AdRequestHelper.addOptions((AdManagerAdRequest.Builder) finalBuilder, weakRef, config.consent).build();
        // ContextResolver chooses the context from config, the weak activity reference and the
        // application context; the outcome arrives later on loadCallback.
        AdManagerInterstitialAd.load(
                ContextResolver.resolve(config, weakRef, context),
                config.adUnitId,
                adRequest,
                loadCallback);
    }

    @Override
    public final void onShowed(Activity activity) {
        logger.debug(() -> "Adapter show() called");
        // The ad-quality check runs before the null check, so a blocked ad is reported as Blocked
        // even when nothing is loaded. In both failure cases nothing is shown, and the error goes
        // to the show listener or is only logged when no listener is set.
        if (!adQualityMonitor.canShow()) {
            AdapterShowError.Blocked blocked = new AdapterShowError.Blocked("Blocked by AdQuality");
            AdapterShowListener showListener = getShowListener();
            if (showListener != null) {
                showListener.onFailedToShow(blocked);
                return;
            }
            AdapterEventsKt.logMissingListener(logger, "onFailedToShow");
            return;
        }
        final InterstitialAd ad = loadedAd;
        if (ad == null) {
            AdapterShowError.ShowFailed failed = new AdapterShowError.ShowFailed(0, "Ad was null but not blocked");
            AdapterShowListener showListener = getShowListener();
            if (showListener != null) {
                showListener.onFailedToShow(failed);
                return;
            }
            AdapterEventsKt.logMissingListener(logger, "onFailedToShow");
            return;
        }
        // The content and paid-event callbacks get their own references, built with the same
        // strong-or-weak choice as the load listener. They are attached before show is called.
        final AdapterRef adapterRef = config.useHardAdapterReference ? new AdapterRef(null, this) : new AdapterRef(new WeakReference <>(this), null);
        ad.setFullScreenContentCallback(new InterstitialShowCallback(adapterRef, config, logger));
        if (ad != null) {
            final AdapterRef adapterRefForPaid = config.useHardAdapterReference ? new AdapterRef(null, this) : new AdapterRef(new WeakReference <>(this), null);
            ad.setOnPaidEventListener(new PaidEventListener(adapterRefForPaid, config, logger));
        }
        if (ad != null) {
            ad.show(activity);
        }
    }

    @Override
    public final void onDestroy() {
        logger.debug(() -> "Adapter destroy() called");
        // Detaching both callbacks before dropping loadedAd stops events from that ad from
        // reaching this adapter through them; isReady returns false afterwards.
        if (loadedAd != null) {
            loadedAd.setFullScreenContentCallback(null);
        }
        if (loadedAd != null) {
            loadedAd.setOnPaidEventListener(null);
        }
        loadedAd = null;
    }

    @Override
    public final void setExpirationListener(AdapterExpirationListener listener) {
        eventSink.setListener(listener);
    }

    @Override
    public final AdapterExpirationListener getExpirationListener() {
        return eventSink.listener;
    }
}
