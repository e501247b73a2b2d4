/*
 * Exposes rewarded ads by placement id, delegating every call to one AutoLoadingFullscreenAds
 * built for the rewarded type. Listeners added here join the event notifier that the same
 * auto-loader reports through. Beyond the shared fullscreen events, they may also hear
 * onEarnedReward. The show overloads differ only in whether they pass a placement id and an ad
 * space, with null meaning none.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingFullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.FullscreenWrapperFactory

/**
 * The simplified rewarded API: [load] keeps an ad of each placement loaded, loading a fresh one
 * after each show, and every event reaches the listeners added here.
 */
public class RewardedAds internal constructor(
    private val eventNotifier: FullscreenEventNotifier<Listener>,
    wrapperFactory: FullscreenWrapperFactory<Rewarded>,
) {
    /** The events of this facade's ads, each with its placement. */
    public interface Listener : FullscreenAdsListener {
        /** The viewer earned the reward of the placement's ad. */
        public fun onEarnedReward(placementId: String) {}
    }

    /**
     * Built once with this facade, so every placement shares this auto-loading store.
     */
    private val ads = AutoLoadingFullscreenAds(AdType.REWARDED, wrapperFactory, eventNotifier)

    public fun addListener(listener: Listener) {
        eventNotifier.addListener(listener)
    }

    public fun load(placementId: String) {
        ads.load(placementId)
    }

    /**
     * Entry point for callers inside the SDK, which delegates to the auto-loader's own internal
     * load.
     */
    internal fun internalLoad(placementId: String) {
        ads.internalLoad(placementId)
    }

    public fun isReady(placementId: String): Boolean = ads.isReady(placementId)

    /** True when any loaded placement is ready. */
    public fun isReady(): Boolean = ads.isReady()

    public fun isAdSpaceCapped(adSpace: String): Boolean = ads.isAdSpaceCapped(adSpace)

    public fun show(activity: Activity) {
        // A null placement lets AutoLoadingFullscreenAds decide which loaded ad to show.
        ads.show(null, activity, null)
    }

    public fun show(activity: Activity, adSpace: String) {
        ads.show(null, activity, adSpace)
    }

    public fun show(placementId: String, activity: Activity) {
        ads.show(placementId, activity, null)
    }

    public fun show(placementId: String, activity: Activity, adSpace: String) {
        ads.show(placementId, activity, adSpace)
    }
}
