/*
 * Drives one AppLovin MAX app-open ad for a single ad unit: setLoadHolder claims the unit in a
 * shared registry when the guard flag is on, builds the MAX ad through the factory, attaches an
 * event listener, applies extra parameters and starts the load. Load and show outcomes come back
 * through MaxAdEventListener2, which finds this object through an AdRegistry and reports to the
 * holder adapter's load listener or to this object's show listener. The registered flag records
 * whether this instance holds a registry claim, so that claim is released once, on the first load
 * result or on destroy. Show calls do nothing and isReady reports false until a MAX ad exists.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import android.app.Activity;

import com.applovin.mediation.ads.MaxAppOpenAd;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable;
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class AppLovinAppOpenAd implements Showable, Loadable, ShowableFromAdSpace {
    public final @NotNull String adUnitId;
    public final @NotNull String logTag;
    public final @NotNull Map localExtras;
    public final boolean disableAutoRetry;
    public final @NotNull Map extraParams;
    /**
     * Takes an ad unit id string and returns a MaxAppOpenAd from the shared factory; invoked once
     * per accepted setLoadHolder call.
     */
    public final @NotNull Function1 adFactory;
    public @Nullable MaxAppOpenAd maxAd;
    /**
     * True only between a successful claim in setLoadHolder and its release on a load result or on
     * destroy.
     */
    public boolean registered;
    public @Nullable AdapterShowListener showListener;
    public @Nullable LoadableListener loadListener;
    /**
     * Set at the start of every setLoadHolder call and cleared by destroy; load callbacks that
     * find it null report to nobody.
     */
    public @Nullable AdapterRef loadHolder;
    /**
     * Static, so one registry serves all instances; claims are taken and released with the ad unit
     * id and the instance.
     */
    public static final @NotNull PreloadedAdRegistry pendingLoads = new PreloadedAdRegistry();

    public AppLovinAppOpenAd(@NotNull String adUnitId, @NotNull String logTag, @NotNull Map localExtras, boolean disableAutoRetry, @NotNull Map extraParams) {
        this.adUnitId = adUnitId;
        this.logTag = logTag;
        this.localExtras = localExtras;
        this.disableAutoRetry = disableAutoRetry;
        this.extraParams = extraParams;
        this.adFactory = adUnit -> MaxAppOpenAdFactory.Companion.getFACTORY().invoke((String) adUnit);
    }

    @Override
    public @Nullable AdapterShowListener getShowListener() {
        return showListener;
    }

    @Override
    public void setShowListener(AdapterShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public @Nullable LoadableListener getLoadListener() {
        return loadListener;
    }

    @Override
    public void setLoadListener(LoadableListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public boolean isReady() {
        MaxAppOpenAd ad = this.maxAd;
        if (ad != null) {
            return ad.isReady();
        } else {
            return false;
        }
    }

    @Override
    public void load() {
        // Local extras are pushed to the MAX ad before each loadAd call; with no MAX ad yet, both
        // the extras and the load are skipped without any callback.
        for (Map.Entry entry : (Set<Map.Entry>) localExtras.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            MaxAppOpenAd ad = maxAd;
            if (ad != null) {
                ad.setLocalExtraParameter(key, value);
            }
        }

        MaxAppOpenAd ad = maxAd;
        if (ad != null) {
            ad.loadAd();
        }

    }

    @Override
    public void destroy() {
        // Releasing here covers a destroy that arrives before any load result, which would
        // otherwise leave the claim held.
        if (registered) {
            pendingLoads.release(adUnitId, this);
            registered = false;
        }

        // Only with this flag are the MAX listeners detached and the MAX ad destroyed; without it
        // the references below are just dropped.
        if (AdapterFeatureFlags.fixFullscreenDestroyEnabled) {
            MaxAppOpenAd ad = maxAd;
            if (ad != null) {
                ad.setListener(null);
            }

            ad = maxAd;
            if (ad != null) {
                ad.setRevenueListener(null);
            }

            ad = maxAd;
            if (ad != null) {
                ad.destroy();
            }
        }
        this.loadHolder = null;
        this.showListener = null;
        this.maxAd = null;
    }

    public void setLoadHolder(@NotNull AdapterRef holder) {
        this.loadHolder = holder;
        // With the guard off no claim is taken and registered stays false, so nothing is released
        // later.
        if (AdapterFeatureFlags.alreadyLoadingGuardEnabled) {
            // Reject the load while another instance is loading the same ad unit
            boolean claimed = pendingLoads.tryAcquire(adUnitId, this);
            // A rejected load is reported as RequestFailed with reason already_loading to the
            // holder adapter's listener, and no MAX ad is created.
            if (!claimed) {
                XMediatorLogger.INSTANCE.info_brL6HTI(logTag, () -> {
                    return describeBid() + " - already loading, rejecting load";
                });
                AdapterLoadError.RequestFailed error = new AdapterLoadError.RequestFailed(null, "already_loading", null);
                LoadableListener listener = holder.appOpenAdapter.getLoadListener();
                if (listener != null) {
                    listener.onFailedToLoad(error);
                }
                return;
            }

            registered = true;
        }

        // A fresh MAX ad is built for every accepted call and replaces whatever maxAd held.
        MaxAppOpenAd ad = (MaxAppOpenAd) this.adFactory.invoke(adUnitId);
        // The registry holds this instance either strongly or through a WeakReference, chosen by
        // flag; callbacks reach this object only through it.
        AdRegistry registry = AdapterFeatureFlags.hardReferenceEnabled
                ? new AdRegistry(null, this)
                : new AdRegistry(new WeakReference<>(this), null);

        MaxAdEventListener2 listener = new MaxAdEventListener2(registry, logTag);
        // Listener wiring happens before load() so that every load and show event from this ad
        // reaches MaxAdEventListener2.
        ad.setListener(listener);
        ad.setRevenueListener(listener);
        // maxAd must be set before the extras loops and load(), since each of them reads the field
        // and skips its work when it is null.
        this.maxAd = ad;
        if (disableAutoRetry) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(logTag, () -> {
                return describeBid() + " - disable auto retry";
            });
            MaxAppOpenAd current = maxAd;
            if (current != null) {
                current.setExtraParameter("disable_auto_retries", "true");
            }
        }

        // Values are cast to String, so a non-String value in extraParams throws
        // ClassCastException here, before any load starts.
        for (Map.Entry entry : (Set<Map.Entry>) extraParams.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            MaxAppOpenAd current = maxAd;
            if (current != null) {
                current.setExtraParameter(key, value);
            }
        }

        load();
    }

    @Override
    public void show(@NotNull Activity activity) {
        MaxAppOpenAd ad = maxAd;
        if (ad != null) {
            ad.showAd();
        }

    }

    @Override
    public void onShowed(@NotNull Activity activity, String adMarkup) {
        MaxAppOpenAd ad = this.maxAd;
        if (ad != null) {
            ad.showAd(adMarkup);
        }
    }

    /**
     * For ad unit abc this yields "bid id:  abc ad type: App Open", with two spaces after the
     * colon; it prefixes the log messages.
     */
    public final String describeBid() {
        return "bid id:  " + adUnitId + " ad type: App Open";
    }
}
