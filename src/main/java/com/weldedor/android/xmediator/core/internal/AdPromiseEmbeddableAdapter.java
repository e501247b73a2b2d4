/*
 * Serves as a placeholder adapter for the loadable, showable, rewarded, native and banner roles:
 * it stores listeners and an impression flag but never delivers an ad. Its setters and getters
 * only store and return the four fields, and load, destroy and setView do nothing. Every attempt
 * to deliver content fails. show reports the adapter-cache-empty error to the show listener,
 * render returns that same error wrapped by EitherKt.error, and getView logs a warning and returns
 * null.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Activity;
import android.view.View;

import com.drabenex.xmediator.core.api.NativeView;
import com.drabenex.xmediator.core.domain.banner.BannerAdapter;
import com.drabenex.xmediator.core.domain.core.EitherKt;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable;
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable;
import com.drabenex.xmediator.core.domain.native_.NativeAdapter;
import com.drabenex.xmediator.core.domain.rewarded.RewardListener;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.coroutines.Continuation;

public final class AdPromiseEmbeddableAdapter implements Loadable, Showable, Rewardable, NativeAdapter, BannerAdapter {
    public LoadableListener loadListener;
    public AdapterShowListener showListener;
    public boolean networkImpressionAware;
    public RewardListener rewardListener;

    /**
     * Supplies the warning text to the logger as a method reference rather than as a prebuilt
     * string.
     */
    public static final String tryToSetMessage() {
        return "try to set AdPromiseEmbeddable";
    }

    @Override
    public final LoadableListener getLoadListener() {
        return this.loadListener;
    }

    @Override
    public final boolean getNetworkImpressionAware() {
        return this.networkImpressionAware;
    }

    @Override
    public final RewardListener getRewardListener() {
        return this.rewardListener;
    }

    @Override
    public final AdapterShowListener getShowListener() {
        return this.showListener;
    }

    @Override
    public final View getView() {
        XMediatorLogger.INSTANCE.warning_brL6HTI(AdRepoLogger.TAG, AdPromiseEmbeddableAdapter::tryToSetMessage);
        return null;
    }

    @Override
    public final Object render(NativeView nativeView, String str, Continuation continuation) {
        return EitherKt.error(ShowErrors.adapterCacheEmptyError);
    }

    @Override
    public final void setLoadListener(LoadableListener loadableListener) {
        this.loadListener = loadableListener;
    }

    @Override
    public final void setNetworkImpressionAware(boolean z) {
        this.networkImpressionAware = z;
    }

    @Override
    public final void setRewardListener(RewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    @Override
    public final void setShowListener(AdapterShowListener adapterShowListener) {
        this.showListener = adapterShowListener;
    }

    @Override
    public final void show(Activity activity) {
        // The listener is read through the getter, and the failure is dropped without notice when
        // no listener has been set.
        AdapterShowListener showListener = getShowListener();
        if (showListener != null) {
            showListener.onFailedToShow(ShowErrors.adapterCacheEmptyError);
        }
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final boolean isReady() {
        // Reports ready in every case, even though load does nothing, so a caller that goes on to
        // show receives the cache-empty error.
        return true;
    }

    @Override
    public final void load() {
    }

    @Override
    public final void setView(View value) {
    }
}
