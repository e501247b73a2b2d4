/*
 * Adapts a shared MaxAdLoader holder to the RewardedAdapter contract. Readiness, display, destroy
 * and the reward and show listeners are all delegated to the holder's loader, so that state lives
 * on the holder rather than in this class. onLoad does not request an ad. It only reports whether
 * the loader is already ready, building load info from the stored bid. A callback installed in the
 * constructor keeps the latest load info the holder reports. getUpdatedLoadInfo hands that info
 * out once and then resets to Unchanged.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import android.app.Activity;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty;
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadInfoProvider;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.rewarded.RewardListener;
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

public final class AppLovinRewardedAdapter2 extends RewardedAdapter implements AdapterLoadInfoProvider {

    /**
     * Holder taken from the params; its loader owns readiness, listeners and display, and its
     * adInfo feeds the load info reported by onLoad.
     */
    public final MaxAdLoader state;
    /**
     * Pending load info, Unchanged until the holder's callback stores an Updated value;
     * getUpdatedLoadInfo resets it after each read.
     */
    public MediationAdapterProperty adapterProperty;

    public AppLovinRewardedAdapter2(RewardedParams holder) {
        this.state = holder.getRewarded();
        this.adapterProperty = MediationAdapterProperty.Unchanged.INSTANCE;
        // Remembers the latest load info until it is fetched through getUpdatedLoadInfo()
        this.state.loadCallback = (Function1<AdapterLoadInfo, Unit>) info -> {
            this.adapterProperty = new MediationAdapterProperty.Updated<>(info);
            return Unit.INSTANCE;
        };
    }

    @Override
    public boolean isReady() {
        return this.state.loader.isReady();
    }

    @Override
    public void onLoad() {
        // Success is reported only if the loader already holds an ad; otherwise the load listener
        // gets Unexpected. With no load listener set, nothing is reported either way.
        if (this.state.loader.isReady()) {
            AdapterLoadInfo info;
            LoadableListener listener = getLoadListener();
            if (listener != null) {
                MaxBidSuccess ad = this.state.adInfo;
                // Without a stored bid the listener still gets onLoaded, just with an empty
                // AdapterLoadInfo.
                if (ad != null) {
                    // The bid's ecpm is boxed as a Float under reported_ecpm, so an ecpm of 1.5
                    // gives the extras map {reported_ecpm=1.5}.
                    info = new AdapterLoadInfo(
                            ad.creativeId,
                            ad.networkName,
                            MapsKt.mapOf(TuplesKt.to("reported_ecpm", Float.valueOf(ad.ecpm)))
                    );
                } else {
                    info = new AdapterLoadInfo();
                }
                listener.onLoaded(info);
            }
        } else {
            LoadableListener listener = getLoadListener();
            if (listener != null) {
                listener.onFailedToLoad(AdapterLoadError.Unexpected.INSTANCE);
            }
        }
    }


    @Override
    public void onShowed(Activity activity) {
        this.state.loader.showInternal(activity, null);
    }

    @Override
    public void onDestroy() {
        // The callback is cleared before the loader is destroyed, so load info reported afterwards
        // is no longer stored into this adapter.
        this.state.loadCallback = null;
        this.state.loader.destroy();
    }

    @Override
    public void setRewardListener(RewardListener listener) {
        // Listeners are kept on the loader, not here, so the matching getters return whatever was
        // last set on it.
        this.state.loader.rewardListener = listener;
    }

    @Override
    public AdapterShowListener getShowListener() {
        return this.state.loader.showListener;
    }

    @Override
    public void setShowListener(AdapterShowListener showListener) {
        this.state.loader.showListener = showListener;
    }

    @Override
    public RewardListener getRewardListener() {
        return this.state.loader.rewardListener;
    }

    @Override
    public MediationAdapterProperty getUpdatedLoadInfo() {
        // Read-and-reset: a second call with no new load info in between returns Unchanged.
        MediationAdapterProperty info = this.adapterProperty;
        this.adapterProperty = MediationAdapterProperty.Unchanged.INSTANCE;
        return info;
    }
}
