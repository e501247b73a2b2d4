/*
 * Adapts the shared AppLovinBannerAdapter state to the mediator's banner, ad-space and expiration
 * interfaces. Load, destroy and ad-space updates are forwarded to the state. The show, load and
 * expiration listeners are read and written on the state, where its callbacks can reach them. View
 * and impression-awareness are copied at construction and from then on kept only here.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import android.view.View;

import com.drabenex.xmediator.core.domain.banner.AdSpaceUpdatable;
import com.drabenex.xmediator.core.domain.banner.BannerAdapter;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable;

public final class BannerAdapterImpl implements BannerAdapter, AdSpaceUpdatable, Expirable {
    public final AppLovinBannerAdapter state;
    /**
     * Copied once from the state; setView changes only this field, not the state.
     */
    public View view;
    /**
     * Follows the same rule as view: later changes stay local.
     */
    public boolean networkImpressionAware;

    public BannerAdapterImpl(AppLovinBannerAdapter state) {
        this.state = state;
        this.view = state.getView();
        this.networkImpressionAware = state.getNetworkImpressionAware();
    }

    @Override
    public void load() {
        // Each load starts initialization on the state with a new AdLoadCallbackImpl bound to this
        // adapter.
        this.state.initialize(new AdLoadCallbackImpl(this));
    }

    @Override
    public void destroy() {
        this.state.destroy();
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
        return this.state.showListener;
    }

    @Override
    public void setShowListener(AdapterShowListener showListener) {
        this.state.showListener = showListener;
    }

    @Override
    public LoadableListener getLoadListener() {
        return this.state.getLoadListener();
    }

    @Override
    public void setLoadListener(LoadableListener loadListener) {
        this.state.setLoadListener(loadListener);
    }

    @Override
    public AdapterExpirationListener getExpirationListener() {
        // Returns the holder's current listener; an expiration kept on the holder while no
        // listener was set is not returned here.
        return this.state.expirationHolder.listener;
    }

    @Override
    public void setExpirationListener(AdapterExpirationListener value) {
        // Goes through the holder's setListener rather than its field, so any handling of a
        // buffered expiration is left to the holder.
        this.state.expirationHolder.setListener(value);
    }

    @Override
    public void updateAdSpace(String adSpace) {
        // The ad space is handed to the state as its placement.
        this.state.updatePlacement(adSpace);
    }
}
