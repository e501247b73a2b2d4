/*
 * Receives the outcome of a rewarded ad load and hands it to the resolved GoogleRewardedAdapter2.
 * On success, it stores an ad on the adapter, preferring one held by the ad-quality monitor, and
 * reports loaded with the SDK response info. On failure, it maps the SDK code and message into a
 * RequestFailed error. As an AdQualityAdMonitorListener, it also turns a blocked ad into an
 * expiration report through the reporter holder.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public final class RewardedLoadCallback2 extends RewardedAdLoadCallback implements AdQualityAdMonitorListener {

    /**
     * Resolved per callback; a null adapter makes the load callbacks return without storing an ad
     * or notifying.
     */
    public final AdapterRef adapters;
    public final AdQualityAdMonitor adMonitor;
    /**
     * Load parameters, used only to format the load-failure log text.
     */
    public final GoogleLoadParams logger;
    public final AdapterLogger dispatcher;
    /**
     * Target of expiration notices raised when ad quality blocks an ad.
     */
    public final ExpirationListenerHolder reporter;

    public RewardedLoadCallback2(
            AdapterRef adapters,
            AdQualityAdMonitor adMonitor,
            GoogleLoadParams logger,
            AdapterLogger dispatcher,
            ExpirationListenerHolder reporter

    ) {
        this.adapters = adapters;
        this.adMonitor = adMonitor;
        this.logger = logger;
        this.dispatcher = dispatcher;
        this.reporter = reporter;
    }

    @Override
    public final void onAdLoaded(RewardedAd ad) {
        final GoogleRewardedAdapter2 adapter = (GoogleRewardedAdapter2) AdapterResolver.resolve(adapters, dispatcher, "onAdLoaded");
        if (adapter == null) {
            return;
        }
        RewardedAd bufferedAd = (RewardedAd) adMonitor.getAdToShow();
        // A non-null ad from the monitor's getAdToShow takes priority over the freshly loaded one;
        // response info for logging and notifyLoaded still comes from the SDK ad.
        adapter.rewardedAd = bufferedAd != null ? bufferedAd : ad;
        dispatcher.info(() -> describeResponseInfo(ad));
        AdapterEventsKt.notifyLoaded(adapter, ad.getResponseInfo(), dispatcher, null);
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        final GoogleRewardedAdapter2 adapter = (GoogleRewardedAdapter2) AdapterResolver.resolve(adapters, dispatcher, "onAdFailedToLoad");
        if (adapter == null) {
            return;
        }
        dispatcher.info(() -> describeLoadError(error, this));
        // The SDK code becomes the first argument and its message the third, with the middle
        // argument left null.
        AdapterEventsKt.notifyFailedToLoad(
                adapter,
                new AdapterLoadError.RequestFailed(Integer.valueOf(error.getCode()), null, error.getMessage()),
                dispatcher
        );
    }

    @Override
    public final void onAdBlocked(AdQualityAdInfo info, AdQualityAdBlockedInfo blockInfo) {
        // No adapter is resolved here; the block is reported only as an expiration, with blockInfo
        // converted by BlockedInfoMapper.
        dispatcher.info(() -> describeBlocked(info, blockInfo));
        AdapterEventsKt.notifyExpiration(reporter, BlockedInfoMapper.toExpirationInfo(blockInfo));
    }

    public static final String describeResponseInfo(RewardedAd ad) {
        return AdapterEventsKt.describeLoadedResponse(ad.getResponseInfo());
    }

    public static final String describeBlocked(AdQualityAdInfo info, AdQualityAdBlockedInfo blockInfo) {
        // For example, produces "onAdBlocked: " followed by the mediation, " : ", the ad unit id,
        // ". Info: " and blockInfo as text.
        return "onAdBlocked: " + info.getMediation() + " : " + info.getAdUnitId() + ". Info: " + blockInfo;
    }

    /**
     * Takes the callback itself so the failure text can include the load parameters held in its
     * logger field.
     */
    public static final String describeLoadError(LoadAdError error, RewardedLoadCallback2 self) {
        return AdapterEventsKt.describeLoadFailure(error, self.logger);
    }
}
