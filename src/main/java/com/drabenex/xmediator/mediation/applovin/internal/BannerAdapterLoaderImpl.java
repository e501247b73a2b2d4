/*
 * Wraps a banner that an AwaitableAdLoader has already loaded, taken from BannerParams, as a
 * BannerAdapter. load starts no request; it reports the result already held in loader.loadedAd to
 * the load listener at once. Listeners and destroy go through the loader's shared state, while
 * view and impression-awareness are copied at construction and kept locally.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import android.view.View;

import com.drabenex.xmediator.core.domain.banner.BannerAdapter;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;

public final class BannerAdapterLoaderImpl implements BannerAdapter {
    public final AwaitableAdLoader loader;
    public View view;
    public boolean networkImpressionAware;

    public BannerAdapterLoaderImpl(BannerParams key) {
        this.loader = key.getBanner();
        AppLovinBannerAdapter state = this.loader.state;
        this.view = state.getView();
        this.networkImpressionAware = state.getNetworkImpressionAware();
    }

    @Override
    public void load() {
        LoadableListener loadListener = loader.state.getLoadListener();
        // Without a load listener the call does nothing.
        if (loadListener != null) {
            MaxBidSuccess loadedAd = loader.loadedAd;
            // With a recorded ad, its creative id and network name are reported with empty extras;
            // without one, a default AdapterLoadInfo is reported, so onLoaded fires either way.
            loadListener.onLoaded(loadedAd != null ? new AdapterLoadInfo(loadedAd.creativeId, loadedAd.networkName, kotlin.collections.MapsKt.emptyMap()) : new AdapterLoadInfo());
        }
    }

    @Override
    public void destroy() {
        // Destroys the shared state that the loader also uses.
        loader.state.destroy();
    }

    @Override
    public View getView() {
        return this.view;
    }

    @Override
    public void setView(View value) {
        this.view = value;
    }

    @Override
    public boolean getNetworkImpressionAware() {
        return this.networkImpressionAware;
    }

    @Override
    public void setNetworkImpressionAware(boolean value) {
        this.networkImpressionAware = value;
    }

    @Override
    public AdapterShowListener getShowListener() {
        return this.loader.state.showListener;
    }

    @Override
    public void setShowListener(AdapterShowListener value) {
        this.loader.state.showListener = value;
    }

    @Override
    public LoadableListener getLoadListener() {
        return this.loader.state.getLoadListener();
    }

    @Override
    public void setLoadListener(LoadableListener value) {
        this.loader.state.setLoadListener(value);
    }
}
