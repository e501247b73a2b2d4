/*
 * Exposes a MaxRewardedAdapterImpl instance as the mediator's rewarded adapter. All state lives on
 * the instance. The show and reward listeners are stored in its fields and the expiration listener
 * in its expiration holder. Readiness, destroy and both show variants pass straight through, and
 * load hands the instance a RewardedLoadCallback that reports back to this adapter's load
 * listener.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import android.app.Activity;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable;
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace;
import com.drabenex.xmediator.core.domain.rewarded.RewardListener;
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter;

public final class RewardedAdapterImpl extends RewardedAdapter implements ShowableFromAdSpace, Expirable {
    public final MaxRewardedAdapterImpl instance;

    public RewardedAdapterImpl(MaxRewardedAdapterImpl instance) {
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
        // Set through the holder's setListener rather than its field.
        this.instance.expirationHolder.setListener(value);
    }

    @Override
    public RewardListener getRewardListener() {
        return this.instance.rewardListener;
    }

    @Override
    public void setRewardListener(RewardListener value) {
        this.instance.rewardListener = value;
    }

    @Override
    public boolean isReady() {
        return this.instance.isReady();
    }

    @Override
    public void onLoad() {
        // The callback keeps this adapter, so it uses whatever load listener is set when the
        // result arrives.
        this.instance.loadWithCallback(new RewardedLoadCallback(this));
    }

    @Override
    public void onDestroy() {
        this.instance.destroy();
    }

    @Override
    public void onShowed(Activity activity) {
        // A null ad space id marks a show without an ad space.
        this.instance.showInternal(activity, null);
    }

    @Override
    public void onShowed(Activity activity, String adSpaceId) {
        this.instance.showInternal(activity, adSpaceId);
    }
}
