/*
 * Loads and shows one Google Ad Manager rewarded ad under ad-quality monitoring. The constructor
 * registers the ad with the ad-quality service and builds the load callback once; onLoad sends a
 * request through that callback. onShowed, if the monitor allows, attaches show, paid-event and
 * reward listeners to the loaded ad and shows it. Every callback reaches the adapter through an
 * AdapterRef, strong or weak depending on useHardAdapterReference. Expiration events pass through
 * an ExpirationListenerHolder, so one arriving before a listener is set is kept.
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
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.google.android.gms.ads.AbstractAdRequestBuilder;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;

public final class GoogleRewardedAdapter2 extends RewardedAdapter implements Expirable {

    public final GoogleLoadParams adConfig;
    public final Context context;
    /**
     * Held weakly so the adapter does not keep an Activity alive; it may be empty when read.
     */
    public final WeakReference<Activity> activityRef;
    public final AdapterLogger logger;
    public final ExpirationListenerHolder expirationHolder;
    public final RewardedAdLoadCallback loadCallback;
    public final AdQualityAdMonitor adQualityMonitor;
    /**
     * isReady reports true exactly when this is non-null; onDestroy sets it back to null.
     */
    public RewardedAd rewardedAd;

    public GoogleRewardedAdapter2(
            GoogleLoadParams adConfig,
            Application application,
            AdapterLogger logger,
            WeakReference<Activity> activityRef
    ) {
        this.adConfig = adConfig;
        this.context = application;
        this.logger = logger;
        this.activityRef = activityRef;
        this.expirationHolder = new ExpirationListenerHolder();
        // The monitor is keyed by ad unit ID and tagged as a rewarded ad mediated through Ad
        // Manager.
        this.adQualityMonitor = AdQualityServiceProvider.INSTANCE.getService()
                .monitor(new AdQualityAdInfo(null, adConfig.adUnitId, AdType.REWARDED, AdQualityMediation.ADMANAGER));
        // The same callback instance is both monitored and wrapped by the ad quality monitor
        RewardedLoadCallback2 callback = new RewardedLoadCallback2(
                adConfig.useHardAdapterReference ? new AdapterRef(null, this) : new AdapterRef(new WeakReference<>(this), null),
                adQualityMonitor,
                adConfig,
                logger,
                expirationHolder
        );
        // The load callback is whatever the monitor returns, so each load result passes through
        // the monitor.
        this.loadCallback = (RewardedAdLoadCallback) adQualityMonitor.start(callback, callback);
    }

    @Override
    public boolean isReady() {
        boolean result = rewardedAd != null;
        logger.debug(() -> "Adapter isReady() called - Result " + result);
        return result;
    }

    @Override
    public void onDestroy() {
        logger.debug(() -> "Adapter destroy() called");
        RewardedAd ad = rewardedAd;
        if (ad != null) {
            // Both listeners are detached before the reference is dropped, so later SDK events no
            // longer reach this adapter.
            ad.setFullScreenContentCallback(null);
        }
        RewardedAd adForListener = rewardedAd;
        if (adForListener != null) {
            adForListener.setOnPaidEventListener(null);
        }
        rewardedAd = null;
    }

    @Override
    public void onLoad() {
        logger.debug(() -> "Adapter load() called");
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        // Custom targeting and the mediation name (as request agent) are applied first. Consent
        // and activity-dependent options are added before build.
        AbstractAdRequestBuilder requestBuilder = RequestBuilders.applyTargeting(builder, adConfig.customTargeting)
                .setRequestAgent(adConfig.mediationName);
        AdManagerAdRequest request = AdRequestHelper.addOptions((AdManagerAdRequest.Builder) requestBuilder, activityRef, adConfig.consent).build();
        // The load context is resolved from the config, the activity reference and the application
        // context.
        Context adContext = ContextResolver.resolve(adConfig, activityRef, context);
        RewardedAd.load(adContext, adConfig.adUnitId, request, loadCallback);
    }

    @Override
    public void onShowed(Activity activity) {
        logger.debug(() -> "Adapter show() called");
        AdQualityAdMonitor monitor = adQualityMonitor;
        // The ad-quality check runs first; when it blocks, the show fails with Blocked and the ad
        // is not touched.
        if (monitor.canShow()) {
            RewardedAd ad = rewardedAd;
            if (ad == null) {
                // Code 0 marks a show with no loaded ad, as before any successful load or after
                // onDestroy.
                AdapterShowError failure = new AdapterShowError.ShowFailed(0, "Ad was null but not blocked");
                AdapterShowListener listener = getShowListener();
                if (listener != null) {
                    listener.onFailedToShow(failure);
                } else {
                    AdapterEventsKt.logMissingListener(logger, "onFailedToShow");
                }
                return;
            }
            // Listeners are attached before show so the show, impression, paid and reward events
            // all reach the adapter. Each listener gets its own AdapterRef built under the same
            // strong-or-weak rule.
            ad.setFullScreenContentCallback(new RewardedShowCallback2(
                    adConfig.useHardAdapterReference ? new AdapterRef(null, this) : new AdapterRef(new WeakReference<>(this), null),
                    adConfig,
                    logger
            ));
            RewardedAd adForListener = rewardedAd;
            if (adForListener != null) {
                adForListener.setOnPaidEventListener(new PaidEventListener(
                        adConfig.useHardAdapterReference ? new AdapterRef(null, this) : new AdapterRef(new WeakReference<>(this), null),
                        adConfig,
                        logger
                ));
            }
            RewardedAd finalAd = rewardedAd;
            if (finalAd != null) {
                finalAd.show(
                        activity,
                        new RewardEarnedListener(
                                adConfig.useHardAdapterReference ? new AdapterRef(null, this) : new AdapterRef(new WeakReference<>(this), null),
                                logger
                        )
                );
            }
            return;
        }

        AdapterShowError error = new AdapterShowError.Blocked("Blocked by AdQuality");
        AdapterShowListener listener = getShowListener();
        if (listener != null) {
            listener.onFailedToShow(error);
        } else {
            AdapterEventsKt.logMissingListener(logger, "onFailedToShow");
        }
    }

    @Override
    public AdapterExpirationListener getExpirationListener() {
        // Returns the listener the holder forwards to, not the holder itself.
        return expirationHolder.listener;
    }

    @Override
    public void setExpirationListener(AdapterExpirationListener listener) {
        // Delegates to the holder, so an expiration that arrived earlier is delivered to the new
        // listener at once.
        expirationHolder.setListener(listener);
    }
}
