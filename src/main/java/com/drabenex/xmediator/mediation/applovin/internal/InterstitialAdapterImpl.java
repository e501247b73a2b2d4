/*
 * Exposes an AppLovinInterstitialAd2 instance as the mediator's interstitial adapter. Every member
 * delegates to the instance. Listeners are stored on its fields or its expiration holder.
 * Readiness and destroy pass straight through. Load supplies an InterstitialLoadCallback that
 * reports back to this adapter's load listener, and both show variants call showInternal.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import android.app.Activity;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable;
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter;
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace;

public final class InterstitialAdapterImpl extends InterstitialAdapter implements ShowableFromAdSpace, Expirable {
    public final AppLovinInterstitialAd2 instance;

    public InterstitialAdapterImpl(AppLovinInterstitialAd2 instance) {
        this.instance = instance;
    }

    @Override
    public AdapterShowListener getShowListener() {
        return this.instance.showListener;
    }

    @Override
    public void setShowListener(AdapterShowListener value) {
        this.instance.showListener = value;
    }

    @Override
    public AdapterExpirationListener getExpirationListener() {
        return this.instance.expirationHolder.listener;
    }

    @Override
    public void setExpirationListener(AdapterExpirationListener value) {
        // Set through the holder's setListener, not its field.
        this.instance.expirationHolder.setListener(value);
    }

    @Override
    public boolean isReady() {
        return this.instance.isReady();
    }

    @Override
    public void onLoad() {
        // The callback keeps this adapter rather than its listener, so the load listener is read
        // only when the result arrives.
        this.instance.loadWithCallback(new InterstitialLoadCallback(this));
    }

    @Override
    public void onDestroy() {
        this.instance.destroy();
    }

    @Override
    public void onShowed(Activity activity) {
        // Showing without an ad space passes null as the ad space id.
        this.instance.showInternal(activity, null);
    }

    @Override
    public void onShowed(Activity activity, String adSpaceId) {
        this.instance.showInternal(activity, adSpaceId);
    }
}
