/*
 * Forwards load results for a banner adapter to the load listener found through the adapter's
 * nested state object, and on success also copies that state's view into the adapter.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.applovin.mediation.MaxAd;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;

import org.jetbrains.annotations.NotNull;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class AdLoadCallbackImpl implements AdLoadCallback2 {
    public final @NotNull BannerAdapterImpl state;

    public AdLoadCallbackImpl(@NotNull BannerAdapterImpl state) {
        this.state = state;
    }

    @Override
    public void onAdLoaded(@NotNull MaxAd ad) {
        // The listener is read again on each callback, and a null listener just skips the
        // notification.
        LoadableListener listener = state.state.getLoadListener();
        if (listener != null) {
            // The reported eCPM goes in as a boxed Float under the reported_ecpm key, next to
            // creative id and network name.
            AdapterLoadInfo info = new AdapterLoadInfo(ad.getCreativeId(), ad.getNetworkName(), MapsKt.mapOf(TuplesKt.to("reported_ecpm", Float.valueOf(MaxAdHelpers.getEcpm(ad)))));
            listener.onLoaded(info);
        }

        // Runs even when no listener is set, so the view is stored after every successful load;
        // the failure path leaves it untouched.
        state.view = state.state.getView();
    }

    @Override
    public void onLoadFailed(@NotNull AdapterLoadError.RequestFailed error) {
        LoadableListener listener = state.state.getLoadListener();
        if (listener != null) {
            listener.onFailedToLoad(error);
        }
    }
}
