/*
 * Converts the result of a rewarded MAX load into calls on the adapter's load listener, through
 * the LoadListener2 interface.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.applovin.mediation.MaxAd;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class RewardedLoadCallback implements LoadListener2 {
    public final RewardedAdapterImpl adapter;

    public RewardedLoadCallback(RewardedAdapterImpl adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLoaded(MaxAd ad) {
        // The listener is read when the callback fires; with no listener the result is dropped.
        LoadableListener loadListener = this.adapter.getLoadListener();
        if (loadListener != null) {
            // Extras carry only reported_ecpm, taken from MaxAdHelpers.getEcpm as a Float.
            loadListener.onLoaded(new AdapterLoadInfo(ad.getCreativeId(), ad.getNetworkName(), MapsKt.mapOf(TuplesKt.to("reported_ecpm", Float.valueOf(MaxAdHelpers.getEcpm(ad))))));
        }
    }

    @Override
    public void onFailedToLoad(AdapterLoadError.RequestFailed error) {
        LoadableListener loadListener = this.adapter.getLoadListener();
        if (loadListener != null) {
            // The error passes through unchanged.
            loadListener.onFailedToLoad(error);
        }
    }
}
