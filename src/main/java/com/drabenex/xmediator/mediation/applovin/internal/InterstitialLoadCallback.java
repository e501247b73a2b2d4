/*
 * Converts the result of an interstitial MAX load into calls on the adapter's load listener.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.applovin.mediation.MaxAd;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class InterstitialLoadCallback implements AdLoadCallback {
    public final InterstitialAdapterImpl adapter;

    public InterstitialLoadCallback(InterstitialAdapterImpl adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLoaded(MaxAd ad) {
        // The listener is read when the callback fires; if none is set, the result is dropped.
        LoadableListener loadListener = this.adapter.getLoadListener();
        if (loadListener != null) {
            // Extras hold a single entry, reported_ecpm, which is the value from
            // MaxAdHelpers.getEcpm boxed as a Float.
            loadListener.onLoaded(new AdapterLoadInfo(ad.getCreativeId(), ad.getNetworkName(), MapsKt.mapOf(TuplesKt.to("reported_ecpm", Float.valueOf(MaxAdHelpers.getEcpm(ad))))));
        }
    }

    @Override
    public void onLoadFailed(AdapterLoadError.RequestFailed error) {
        LoadableListener loadListener = this.adapter.getLoadListener();
        if (loadListener != null) {
            // The RequestFailed error is forwarded unchanged.
            loadListener.onFailedToLoad(error);
        }
    }
}
