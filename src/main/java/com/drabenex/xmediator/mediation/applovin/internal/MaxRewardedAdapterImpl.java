/*
 * Adapts one AppLovin MAX rewarded ad unit to the mediation SDK's load, show, reward and
 * expiration contracts. loadWithCallback must run first: it claims the ad unit in a process-wide
 * registry, obtains the MAX ad for the unit, wraps the event listener in an AdQuality monitor, and
 * applies the retry and extra parameters. It then calls load to set the local parameters and
 * request the ad. Showing goes through showInternal, which proceeds only when the monitor allows
 * it. destroy releases the unit claim, optionally detaches the MAX listeners and drops the
 * adapter's references.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import android.app.Activity;
import android.app.Application;

import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation;
import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService;
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable;
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable;
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable;
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.xmediator.core.domain.rewarded.RewardListener;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MaxRewardedAdapterImpl implements Showable, Loadable, Rewardable, ShowableFromAdSpace, Expirable {
    /**
     * Shared across every instance: loadWithCallback claims the ad unit id here and destroy
     * releases it, and a refused claim makes the load fail with ALREADY_LOADED.
     */
    public static final PreloadedAdRegistry registry = new PreloadedAdRegistry();
    public MaxRewardedAd maxAd;
    public RewardListener rewardListener;
    public LoadableListener loadListener;
    public AdapterShowListener showListener;
    public Function1 expiredAdCallback;
    public LoadListener2 loadCallback;
    public AdQualityAdMonitor adQualityMonitor;
    public final String adUnitId;
    public final String logTag;
    /**
     * Applied with setLocalExtraParameter in load, whereas extraParameters go through
     * setExtraParameter in loadWithCallback with their values cast to String.
     */
    public final Map localParameters;
    public final boolean disableAutoRetry;
    public final Map extraParameters;
    /**
     * Created in the constructor, so getting and setting the expiration listener work before any
     * load and after destroy, which only clears its listener.
     */
    public final BufferedExpirationListener expirationHolder;

    public MaxRewardedAdapterImpl(String adUnitId, String logTag, Map localParameters, boolean disableAutoRetry,
            Map extraParameters) {
        this.adUnitId = adUnitId;
        this.logTag = logTag;
        this.localParameters = localParameters;
        this.disableAutoRetry = disableAutoRetry;
        this.extraParameters = extraParameters;
        expirationHolder = new BufferedExpirationListener();
    }

    /**
     * For adUnitId abc this gives "Bid id:  abc ad type: Rewarded", which is used as a log prefix.
     */
    public final String bidDescription() {
        return "Bid id:  " + adUnitId + " ad type: Rewarded";
    }

    // ---- Loadable ----

    @Override
    public final void load() {
        // While maxAd is null, before loadWithCallback or after destroy, the loop sets nothing and
        // no ad is requested.
        for (Map.Entry entry : (Set<Map.Entry>) localParameters.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (maxAd != null) {
                maxAd.setLocalExtraParameter(key, value);
            }
        }
        if (maxAd != null) {
            maxAd.loadAd();
        }
    }

    public final void loadWithCallback(LoadListener2 callback) {
        loadCallback = callback;

        // The callback is stored before the claim, so it is set even when the claim fails; on
        // failure the MAX ad is never fetched and the callback gets RequestFailed at once.
        if (!registry.tryAcquire(adUnitId, this)) {
            XMediatorLogger.INSTANCE.error_brL6HTI(logTag, () -> bidDescription().concat(" already loaded"));
            callback.onFailedToLoad(new AdapterLoadError.RequestFailed(null, "ALREADY_LOADED", null));
            return;
        }

        // Under the hard reference flag the listener holds this adapter strongly; otherwise it
        // holds it through a WeakReference, so the listener does not keep the adapter alive.
        MaxRewardedAdEventListener eventListener = new MaxRewardedAdEventListener(
                AdapterFeatureFlags.hardReferenceEnabled
                        ? new AdRegistry(null, this)
                        : new AdRegistry(new WeakReference<>(this), null),
                logTag);
        // MAX keeps one rewarded ad per ad unit id behind getInstance; the registry claim above
        // keeps other adapters of this class off it until destroy.
        MaxRewardedAd ad = MaxRewardedAd.getInstance(adUnitId);
        maxAd = ad;

        // AdQuality: the monitor wraps the event listener
        AdQualityService adQualityClient = AdQualityServiceProvider.INSTANCE.getService();
        AdQualityAdMonitor monitor = adQualityClient.monitor(new AdQualityAdInfo(ad,
                Objects.requireNonNull(ad.getAdUnitId()), AdType.REWARDED, AdQualityMediation.MAX));
        adQualityMonitor = monitor;
        Object startedListener = null;
        if (monitor != null) {
            // The monitor returns the listener MAX should call, built from the event listener
            // passed as both arguments; if the service yields no monitor, requireNonNull below
            // throws NullPointerException.
            startedListener = monitor.start(eventListener, eventListener);
        }
        MaxRewardedAdListener maxListener = (MaxRewardedAdListener) Objects.requireNonNull(startedListener);

        if (maxAd != null) {
            maxAd.setListener(maxListener);
        }
        // Revenue events, and expiration events when their flag is on, bypass the monitor and
        // reach the event listener directly.
        if (maxAd != null) {
            maxAd.setRevenueListener(eventListener);
        }
        if (AdapterFeatureFlags.adExpirationListenerEnabled && maxAd != null) {
            maxAd.setExpirationListener(eventListener);
        }

        // Applied before the extraParameters loop, which sets its entries afterwards and may use
        // the same key.
        if (disableAutoRetry) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(logTag, () -> bidDescription().concat(" - Disabling auto retry"));
            if (maxAd != null) {
                maxAd.setExtraParameter("disable_auto_retries", "true");
            }
        }

        // Apply extra parameters before loadAd() is called
        for (Map.Entry entry : (Set<Map.Entry>) extraParameters.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (maxAd != null) {
                maxAd.setExtraParameter(key, value);
            }
        }

        // Runs last, so every listener and parameter is in place before loadAd is called.
        load();
    }

    @Override
    public final boolean isReady() {
        // False before loadWithCallback and after destroy, when maxAd is null.
        MaxRewardedAd ad = maxAd;
        if (ad != null) {
            return ad.isReady();
        }
        return false;
    }

    // ---- Showable ----

    @Override
    public final void show(Activity activity) {
        showInternal(activity, null);
    }

    @Override
    public final void onShowed(Activity activity, String placement) {
        showInternal(activity, placement);
    }

    /**
     * A null placement shows the ad without one, and any other value is passed to showAd. Without
     * a monitor, or when canShow refuses, nothing is shown and the show listener, if set, gets
     * Blocked.
     */
    public final void showInternal(Activity activity, String placement) {
        AdQualityAdMonitor monitor = adQualityMonitor;
        if (monitor != null && monitor.canShow()) {
            // With creativeJson on, the injector starts before the ad is shown, so its
            // classification callback can write the detected result into the static
            // AdStatusHolder.status and log it.
            if (AdapterFeatureFlags.creativeJsonEnabled) {
                String tag = bidDescription().concat(" ButtonDetect");
                Application application = activity.getApplication();
                AppLovinHtmlInjector.start(application, logTag, tag, AdapterFeatureFlags.logHtmlEnabled,
                        (Function1<AdClassification, Unit>) classification -> {
                            AdStatusHolder.status = classification;
                            XMediatorLogger.INSTANCE.info_brL6HTI(logTag, () -> tag + " - Detected: " + classification);
                            return Unit.INSTANCE;
                        });
            }
            MaxRewardedAd ad = maxAd;
            if (placement != null) {
                if (ad != null) {
                    ad.showAd(placement, activity);
                }
            } else if (ad != null) {
                ad.showAd(activity);
            }
        } else {
            AdapterShowListener listener = showListener;
            if (listener != null) {
                listener.onFailedToShow(new AdapterShowError.Blocked("Blocked by AdQuality"));
            }
        }
    }

    // ---- Rewardable / AdSpace lifecycle ----

    @Override
    public final RewardListener getRewardListener() {
        return rewardListener;
    }

    @Override
    public final AdapterShowListener getShowListener() {
        return showListener;
    }

    @Override
    public final AdapterExpirationListener getExpirationListener() {
        return expirationHolder.listener;
    }

    @Override
    public final LoadableListener getLoadListener() {
        return loadListener;
    }

    @Override
    public final void setLoadListener(LoadableListener listener) {
        this.loadListener = listener;
    }

    @Override
    public final void setRewardListener(RewardListener listener) {
        this.rewardListener = listener;
    }

    @Override
    public final void setShowListener(AdapterShowListener listener) {
        this.showListener = listener;
    }

    @Override
    public final void setExpirationListener(AdapterExpirationListener listener) {
        expirationHolder.setListener(listener);
    }

    @Override
    public final void destroy() {
        // Stops the injector that showInternal starts under the same flag.
        if (AdapterFeatureFlags.creativeJsonEnabled) {
            AppLovinHtmlInjector.stop();
        }
        // Releasing frees the ad unit, so a later loadWithCallback by this or another adapter can
        // claim it again.
        registry.release(adUnitId, this);
        if (AdapterFeatureFlags.fixFullscreenDestroyEnabled) {
            if (maxAd != null) {
                maxAd.setListener(null);
            }
            if (maxAd != null) {
                maxAd.setRevenueListener(null);
            }
            if (AdapterFeatureFlags.adExpirationListenerEnabled && maxAd != null) {
                maxAd.setExpirationListener(null);
            }
        }
        // With every reference cleared, isReady returns false and load does nothing from here on.
        expiredAdCallback = null;
        loadCallback = null;
        showListener = null;
        rewardListener = null;
        expirationHolder.setListener(null);
        adQualityMonitor = null;
        maxAd = null;
    }
}
