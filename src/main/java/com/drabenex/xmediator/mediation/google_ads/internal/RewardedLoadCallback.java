/*
 * Bridges a rewarded ad load back to a suspended caller. Each SDK result resumes the
 * SafeContinuation with a pair: the first slot holds the ad, the second the error, and only one of
 * them is non-null.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.utils.SafeContinuation;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import kotlin.TuplesKt;

public final class RewardedLoadCallback extends RewardedAdLoadCallback {
    /**
     * Used only for its eventLogger.
     */
    public final RewardedBidderAdapter owner;
    public final SafeContinuation continuation;

    public RewardedLoadCallback(RewardedBidderAdapter owner, SafeContinuation continuation) {
        this.owner = owner;
        this.continuation = continuation;
    }

    @Override
    public final void onAdLoaded(RewardedAd ad) {
        owner.eventLogger.info(() -> "#onAdLoaded " + AdapterEventsKt.formatResponseInfo(ad.getResponseInfo()));
        continuation.resume(TuplesKt.to(ad, null));
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        owner.eventLogger.info(() -> "#onAdFailedToLoad. Error: " + error.getMessage());
        // The SDK's code and message are carried into RequestFailed, with null as its middle
        // argument.
        continuation.resume(TuplesKt.to(null, new AdapterLoadError.RequestFailed(error.getCode(), null, error.getMessage())));
    }
}
