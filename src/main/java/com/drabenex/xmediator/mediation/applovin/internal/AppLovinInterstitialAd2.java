/*
 * Creates, configures, loads and shows one MAX interstitial for a bid id, and releases it on
 * destroy. loadWithCallback must run first: it optionally claims the bid id in a registry shared
 * by all instances, builds the SDK ad through the factory, wraps an event listener in an ad
 * quality monitor and copies extra parameters before calling load. Showing is gated by that
 * monitor. destroy undoes the registration, listeners and references, so afterwards isReady
 * returns false and a show is reported as blocked.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import android.app.Activity;
import android.app.Application;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation;
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable;
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable;
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * MAX fullscreen interstitial ad with inline ad management.
 * Implements Showable, Loadable, ShowableFromAdSpace, Expirable directly.
 */
public final class AppLovinInterstitialAd2 implements Showable, Loadable, ShowableFromAdSpace, Expirable {

    /**
     * Static, so the already-loading guard is checked against loads from every instance, keyed by
     * bid id.
     */
    public static final PreloadedAdRegistry loadingRegistry = new PreloadedAdRegistry();

    public final String bidId;
    public final String logTag;
    public final Map<String, ?> localParameters;
    public final boolean disableAutoRetry;
    public final Map<String, String> extraParameters;
    public final Function1 adFactory;
    public final BufferedExpirationListener expirationHolder;

    public MaxInterstitialAd maxAd;
    public AdQualityAdMonitor adQualityMonitor;
    /**
     * True only while this instance holds a registry entry; destroy clears it after releasing, so
     * a second destroy releases nothing.
     */
    public boolean registered;
    public Function1 clearCallback;
    public AdLoadCallback loadCallback;

    public AdapterShowListener showListener;

    public LoadableListener loadListener;

    public AppLovinInterstitialAd2(
            String bidId,
            String logTag,
            Map<String, ?> localParameters,
            boolean disableAutoRetry,
            Map<String, String> extraParameters
    ) {
        this.bidId = bidId;
        this.logTag = logTag;
        this.localParameters = localParameters;
        this.disableAutoRetry = disableAutoRetry;
        this.extraParameters = extraParameters;
        this.adFactory = DefaultInterstitialAdFactory.INSTANCE;
        this.expirationHolder = new BufferedExpirationListener();
    }

    public void loadWithCallback(AdLoadCallback callback) {
        this.loadCallback = callback;

        // When the guard is on and the bid id is already taken, the load fails through the
        // callback with reason already_loading and no SDK ad is created, so registered stays false
        // and destroy has nothing to release.
        if (AdapterFeatureFlags.alreadyLoadingGuardEnabled) {
            boolean acquired = loadingRegistry.tryAcquire(bidId, this);
            if (!acquired) {
                XMediatorLogger.INSTANCE.info_brL6HTI(logTag, () -> alreadyLoadingMessage(this));
                callback.onLoadFailed(new AdapterLoadError.RequestFailed(null, "already_loading", null));
                return;
            }
            registered = true;
        }

        // The flag decides whether the event listener holds this ad strongly or through a weak
        // reference; with the weak form the listener alone does not keep this ad reachable.
        final MaxAdEventListener eventListener = new MaxAdEventListener(
                AdapterFeatureFlags.hardReferenceEnabled
                        ? new AdRegistry(null, this)
                        : new AdRegistry(new WeakReference<>(this), null),
                logTag);

        // The factory returns an untyped value that must be a MaxInterstitialAd or the cast
        // throws, and its ad unit id must be non-null for the monitor info.
        this.maxAd = (MaxInterstitialAd) adFactory.invoke(bidId);
        adQualityMonitor = AdQualityServiceProvider.INSTANCE.getService()
                .monitor(new AdQualityAdInfo(maxAd, Objects.requireNonNull(maxAd.getAdUnitId()),
                        AdType.INTERSTITIAL, AdQualityMediation.MAX));

        // The ad quality monitor wraps the event listener; without a monitor this fails.
        MaxAdListener maxListener = (MaxAdListener) Objects.requireNonNull(adQualityMonitor != null
                ? adQualityMonitor.start(eventListener, eventListener)
                : null);

        // Only the main listener goes through the monitor's wrapper; revenue and expiration events
        // reach the event listener directly.
        maxAd.setListener(maxListener);
        maxAd.setRevenueListener(eventListener);
        if (AdapterFeatureFlags.adExpirationListenerEnabled) {
            maxAd.setExpirationListener(eventListener);
        }
        if (disableAutoRetry) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(logTag, () -> disableRetryMessage(this));
            // The caller's extraParameters are applied after this, so a same-key entry there is
            // the last value set.
            maxAd.setExtraParameter("disable_auto_retries", "true");
        }

        // Extra parameters: set on MaxAd
        for (Map.Entry<String, String> e : extraParameters.entrySet()) {
            maxAd.setExtraParameter(e.getKey(), e.getValue());
        }

        // Local parameters are applied inside load rather than here, so any later direct call to
        // load applies them again.
        load();
    }

    @Override
    public void destroy() {
        if (registered) {
            loadingRegistry.release(bidId, this);
            registered = false;
        }
        if (AdapterFeatureFlags.creativeJsonEnabled) AppLovinHtmlInjector.stop();
        // The SDK ad is detached and destroyed only under this flag, yet the fields below are
        // cleared either way, so after destroy isReady is false and showInternal reports Blocked
        // because the monitor is gone.
        if (AdapterFeatureFlags.fixFullscreenDestroyEnabled && maxAd != null) {
            maxAd.setListener(null);
            maxAd.setRevenueListener(null);
            if (AdapterFeatureFlags.adExpirationListenerEnabled) maxAd.setExpirationListener(null);
            maxAd.destroy();
        }
        clearCallback = null;
        loadCallback = null;
        showListener = null;
        expirationHolder.setListener(null);
        adQualityMonitor = null;
        maxAd = null;
    }

    @Override public AdapterExpirationListener getExpirationListener() { return expirationHolder.listener; }
    @Override public LoadableListener getLoadListener() { return loadListener; }
    @Override public AdapterShowListener getShowListener() { return showListener; }
    /**
     * False before loadWithCallback and after destroy, because maxAd is null in both cases.
     */
    @Override public boolean isReady() { return maxAd != null && maxAd.isReady(); }

    @Override
    public void load() {
        // Local parameters: set during load call
        for (Map.Entry<String, ?> e : localParameters.entrySet()) {
            // If load runs before loadWithCallback has created the ad, every step is skipped and
            // nothing is requested.
            if (maxAd != null) {
                maxAd.setLocalExtraParameter(e.getKey(), e.getValue());
            }
        }
        if (maxAd != null) maxAd.loadAd();
    }

    @Override
    public void onShowed(Activity activity, String placementId) {
        showInternal(activity, placementId);
    }

    @Override public void setExpirationListener(AdapterExpirationListener listener) { expirationHolder.setListener(listener); }
    @Override public void setLoadListener(LoadableListener listener) { loadListener = listener; }
    @Override public void setShowListener(AdapterShowListener listener) { showListener = listener; }

    @Override
    public void show(Activity activity) {
        showInternal(activity, null);
    }

    /**
     * For bid id b1 this yields "bid id:  b1 ad type: Interstitial", with two spaces after the
     * colon.
     */
    public String bidDescription() {
        return "bid id:  " + bidId + " ad type: " + "Interstitial";
    }

    public void showInternal(Activity activity, String placementId) {
        // A missing monitor, as before loading or after destroy, is handled like a monitor that
        // refuses the show: the Blocked failure goes to the show listener if one is set, and the
        // SDK is not asked to show.
        if (adQualityMonitor == null || !adQualityMonitor.canShow()) {
            if (showListener != null) showListener.onFailedToShow(new AdapterShowError.Blocked("Blocked by AdQuality"));
        } else {
            // Starts HTML detection for this show; each classification it reports is stored in the
            // static AdStatusHolder.status, shared by all ads, and logged under a tab name such as
            // "bid id:  b1 ad type: Interstitial ButtonDetect".
            if (AdapterFeatureFlags.creativeJsonEnabled) {
                String tabName = bidDescription() + " " + "ButtonDetect";
                AppLovinFullscreenCallbacks callbacks = AppLovinHtmlInjector.lifecycleCallbacks;
                Application app = activity.getApplication();
                AppLovinHtmlInjector.start(
                        app, logTag, tabName, AdapterFeatureFlags.logHtmlEnabled,
                        (Function1<AdClassification, Unit>) adClassification -> {
                            AdStatusHolder.status = adClassification;
                            XMediatorLogger.INSTANCE.info_brL6HTI(logTag, () -> detectedMessage(tabName, adClassification));
                            return Unit.INSTANCE;
                        });
            }
            // A placement id selects the placement-aware SDK overload; onShowed passes one, while
            // show passes null.
            if (placementId != null) {
                if (maxAd != null) maxAd.showAd(placementId, activity);
            } else {
                if (maxAd != null) maxAd.showAd(activity);
            }
        }
    }

    public static String alreadyLoadingMessage(AppLovinInterstitialAd2 interstitialAd) {
        return interstitialAd.bidDescription() + " - already loading, rejecting load";
    }

    public static String disableRetryMessage(AppLovinInterstitialAd2 interstitialAd) {
        return interstitialAd.bidDescription() + " - Disabling auto retry";
    }

    public static String detectedMessage(String tabName, AdClassification adClassification) {
        return tabName + " - Detected: " + adClassification;
    }
}
