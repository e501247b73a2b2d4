/*
 * Turns the SDK's interstitial load callbacks into a resume of the continuation with an (ad,
 * error) pair. One side of the pair is always null: on success it holds the ad, on failure a
 * RequestFailed with the SDK code and message.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.utils.SafeContinuation;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import kotlin.TuplesKt;

public final class InterstitialLoadCallback2 extends InterstitialAdLoadCallback {
    public final GoogleInterstitialAdapter2 adapter;
    public final SafeContinuation continuation;

    public InterstitialLoadCallback2(GoogleInterstitialAdapter2 adapter, SafeContinuation continuation) {
        this.adapter = adapter;
        this.continuation = continuation;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        adapter.logger.info(() -> "#onAdFailedToLoad. Error: " + error.getMessage());
        // The code is boxed to Integer and the middle field is null, the same shape the app-open
        // failure path uses.
        continuation.resume(TuplesKt.to(
                null,
                new AdapterLoadError.RequestFailed(Integer.valueOf(error.getCode()), null, error.getMessage())
        ));
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        adapter.logger.info(() -> "#onAdLoaded " + AdapterEventsKt.formatResponseInfo(ad.getResponseInfo()));
        continuation.resume(TuplesKt.to(ad, null));
    }
}
