/*
 * Exposes an AppLovinAppOpenAd through the app-open adapter API: show-listener access and
 * readiness are forwarded to the owner, onLoad hands the owner a reference to this adapter so load
 * results reach this adapter's load listener, and onDestroy destroys the owner. Both show variants
 * call the owner's MAX ad directly and do nothing before one exists.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import android.app.Activity;

import com.applovin.mediation.ads.MaxAppOpenAd;
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppLovinAppOpenAdapter extends AppOpenAdapter implements ShowableFromAdSpace {
    public final @NotNull AppLovinAppOpenAd owner;

    public AppLovinAppOpenAdapter(@NotNull AppLovinAppOpenAd owner) {
        this.owner = owner;
    }

    @Override
    public @Nullable AdapterShowListener getShowListener() {
        return owner.getShowListener();
    }

    @Override
    public void setShowListener(@Nullable AdapterShowListener listener) {
        owner.setShowListener(listener);
    }

    @Override
    public boolean isReady() {
        return owner.isReady();
    }

    @Override
    public void onLoad() {
        // A new AdapterRef per call; the owner stores it as loadHolder and starts loading at once.
        owner.setLoadHolder(new AdapterRef(this));
    }

    @Override
    public void onDestroy() {
        owner.destroy();
    }

    @Override
    public void onShowed(@NotNull Activity activity) {
        MaxAppOpenAd ad = owner.maxAd;
        if (ad != null) {
            ad.showAd();
        }
    }

    @Override
    public void onShowed(@NotNull Activity activity, @NotNull String adMarkup) {
        MaxAppOpenAd ad = owner.maxAd;
        if (ad != null) {
            ad.showAd(adMarkup);
        }
    }

}
