/*
 * Adapts the interstitial held by an AdLoaderImpl to the InterstitialAdapter contract, forwarding
 * readiness, showing, show listeners and destroy to that AppLovinInterstitialAd2. Load info flows
 * one way: the holder's loadCallback stores the newest info as a pending Updated value, which
 * getUpdatedLoadInfo hands out once. onLoad requests no ad itself; it only reports whether the
 * held ad is already ready.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import android.app.Activity;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty;
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadInfoProvider;
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

/**
 * Interstitial adapter that manages load state and load info updates, and delegates to AppLovinInterstitialAd2.
 */
public final class AppLovinInterstitialAdapter extends InterstitialAdapter implements AdapterLoadInfoProvider {

    public final AdLoaderImpl adHolder;
    /**
     * Either Unchanged or the last Updated info not yet read; a newer callback overwrites an
     * unread value.
     */
    public MediationAdapterProperty pendingLoadInfo;

    public AppLovinInterstitialAdapter(InterstitialParams config) {
        this.adHolder = config.getInterstitial();
        this.pendingLoadInfo = MediationAdapterProperty.Unchanged.INSTANCE;
        this.adHolder.loadCallback = (Function1<AdapterLoadInfo, Unit>) loadInfo -> {
            pendingLoadInfo = new MediationAdapterProperty.Updated<>(loadInfo);
            return Unit.INSTANCE;
        };
    }

    @Override public AdapterShowListener getShowListener() { return adHolder.interstitialAd.showListener; }
    /**
     * Read-and-reset: the first call after a callback returns Updated, and further calls return
     * Unchanged until the next callback.
     */
    @Override public MediationAdapterProperty getUpdatedLoadInfo() {
        MediationAdapterProperty prop = pendingLoadInfo;
        pendingLoadInfo = MediationAdapterProperty.Unchanged.INSTANCE;
        return prop;
    }
    @Override public boolean isReady() { return adHolder.interstitialAd.isReady(); }
    /**
     * The callback is cleared before the ad is destroyed, so this adapter stops recording load
     * info from the holder.
     */
    @Override public void onDestroy() { adHolder.loadCallback = null; adHolder.interstitialAd.destroy(); }

    @Override
    public void onLoad() {
        if (adHolder.interstitialAd.isReady()) {
            LoadableListener listener = getLoadListener();
            if (listener != null) {
                // With a stored bid result the info carries its creative id, network name and eCPM
                // under reported_ecpm; without one an empty AdapterLoadInfo is still reported as a
                // success.
                MaxBidSuccess result = adHolder.loaded;
                if (result != null) {
                    listener.onLoaded(new AdapterLoadInfo(result.creativeId, result.networkName,
                            MapsKt.mapOf(TuplesKt.to("reported_ecpm", Float.valueOf(result.ecpm)))));
                } else {
                    listener.onLoaded(new AdapterLoadInfo());
                }
            }
        } else {
            // A not-ready ad is reported as Unexpected, with no detail from the SDK.
            LoadableListener listener = getLoadListener();
            if (listener != null) listener.onFailedToLoad(AdapterLoadError.Unexpected.INSTANCE);
        }
    }

    @Override
    public void onShowed(Activity activity) {
        adHolder.interstitialAd.showInternal(activity, null);
    }

    @Override public void setShowListener(AdapterShowListener listener) { adHolder.interstitialAd.showListener = listener; }
}
