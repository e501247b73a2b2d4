/*
 * Drives a rewarded ad whose RewardedAd lives in a shared RewardedBidderAdapter holder rather than
 * in this adapter. A load succeeds only while responseCache still holds an entry under cacheKey;
 * the entry is then removed, so a repeat load reports ALREADY_USED. Showing attaches a
 * RewardedShowCallback2 for lifecycle events and passes a separate reward listener, which forwards
 * earned rewards to the RewardListener. Destroy detaches the callback and clears the holder, which
 * makes isReady false.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import android.app.Activity;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.rewarded.RewardListener;
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

public final class GoogleRewardedAdapter extends RewardedAdapter {

    public final String cacheKey;
    public final String adUnitId;
    public final RewardedBidderAdapter adHolder;
    public final AdapterLogger eventSink;
    /**
     * May be null; then onLoad skips the used-entry check and always reports a successful load.
     */
    public final AdCache responseCache;

    public GoogleRewardedAdapter(
            String cacheKey,
            String adUnitId,
            RewardedBidderAdapter adHolder,
            AdapterLogger eventSink,
            AdCache responseCache
    ) {
        this.cacheKey = cacheKey;
        this.adUnitId = adUnitId;
        this.adHolder = adHolder;
        this.eventSink = eventSink;
        this.responseCache = responseCache;
    }

    @Override
    public final boolean isReady() {
        // Readiness reads the shared holder, so it turns false once onDestroy nulls the ad.
        return adHolder.rewardedAd != null;
    }

    public final OnUserEarnedRewardListener createRewardListener() {
        // Each call creates a new listener bound to this adapter; the RewardItem is not passed on,
        // only the fact that a reward was earned.
        return reward -> handleReward(this, reward);
    }

    /**
     * Logs first, then notifies the reward listener; with no listener set, the event is logged as
     * missing rather than dropped silently.
     */
    public static final void handleReward(GoogleRewardedAdapter adapter, RewardItem reward) {
        adapter.eventSink.debug(GoogleRewardedAdapter::eventName);
        AdapterLogger sink = adapter.eventSink;
        RewardListener rewardListener = adapter.getRewardListener();
        if (rewardListener != null) {
            rewardListener.onEarnReward();
            return;
        }
        AdapterEventsKt.logMissingListener(sink, "onEarnReward");
    }

    @Override
    public final void onLoad() {
        AdCache caches = this.responseCache;
        // A missing cached response means it was already consumed by an earlier load.
        if (caches != null && caches.get(this.cacheKey) == null) {
            LoadableListener loadableListener = this.getLoadListener();
            if (loadableListener != null) {
                loadableListener.onFailedToLoad(new AdapterLoadError.RequestFailed(null, "ALREADY_USED", null));
                return;
            }
        } else {
            LoadableListener loadableListener = this.getLoadListener();
            if (loadableListener != null) {
                // No network response info is attached, only the ad unit id and an empty extras
                // map.
                loadableListener.onLoaded(new AdapterLoadInfo(null, this.adUnitId, java.util.Collections.emptyMap()));
            }

            // Removing the entry after reporting success is what makes a later onLoad with the
            // same key take the ALREADY_USED branch.
            AdCache usedCache = this.responseCache;
            if (usedCache != null) {
                usedCache.remove(cacheKey);
            }
        }

    }

    @Override
    public final void onShowed(Activity activity) {
        // The content callback is set before show so that the shown and impression events raised
        // during show reach it.
        RewardedAd rewardedAd = this.adHolder.rewardedAd;
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(new RewardedShowCallback2(new AdapterRef(null, this), adHolder.request.config, eventSink));
        }

        RewardedAd adToShow = this.adHolder.rewardedAd;
        if (adToShow != null) {
            adToShow.show(activity, this.createRewardListener());
        }

    }

    @Override
    public final void onDestroy() {
        // Detaching the callback first keeps later SDK events from reaching this adapter; nulling
        // the holder field then makes isReady return false.
        RewardedAd rewardedAd = this.adHolder.rewardedAd;
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(null);
        }

        this.adHolder.rewardedAd = null;
    }

    /**
     * Log text for the reward event, handed lazily to debug as a method reference.
     */
    public static final String eventName() {
        return "onUserEarnedReward";
    }
}
