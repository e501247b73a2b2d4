/*
 * Adapts MAX rewarded loads into a suspending awaitAd call and keeps the latest bid info in
 * adInfo. awaitAd hands loadWithCallback an AdLoadContinuation, which stores the bid and resumes
 * the caller with the result. The constructor also installs handleLoadedAd as the loader's
 * expired-ad callback. A reloaded ad therefore replaces adInfo and, when loadCallback is set, is
 * reported again as AdapterLoadInfo.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.core.EitherKt;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.utils.SafeContinuation;
import com.drabenex.xmediator.core.utils.WrapCallbackKt;

import kotlin.NoWhenBranchMatchedException;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

/**
 * Turns MAX loads into suspending loads and forwards the info of every
 * loaded ad to {@code loadCallback}.
 */
public final class MaxAdLoader implements AdLoader2 {
    public final MaxRewardedAdapterImpl loader;
    /**
     * Latest successful bid, written by both the initial load and expired-ad reloads.
     */
    public MaxBidSuccess adInfo;
    public Function1<AdapterLoadInfo, Unit> loadCallback;

    public MaxAdLoader(@NonNull MaxRewardedAdapterImpl loader) {
        this.loader = loader;
        // Registered in the constructor, so reloads are captured from the start, before any
        // awaitAd call.
        loader.expiredAdCallback = (Function1<MaxAd, Unit>) this::handleLoadedAd;
    }

    private Unit handleLoadedAd(MaxAd ad) {
        var loadResult = MaxAdHelpers.toLoadResult(ad);
        if (loadResult instanceof Either.Error) {
            var error = ((Either.Error) loadResult).getError();
            EitherKt.error(error);
        } else if (loadResult instanceof Either.Success) {
            var loadedAd = (MaxBidSuccess) ((Either.Success) loadResult).getValue();
            this.adInfo = loadedAd;
            var callback = loadCallback;
            // Builds AdapterLoadInfo from the creative id, the network name and an extras map
            // holding the bid's eCPM under "reported_ecpm". A null bid gives an empty info.
            var result = callback != null
                    ? callback.invoke(loadedAd != null
                            ? new AdapterLoadInfo(loadedAd.creativeId,
                                    loadedAd.networkName,
                                    MapsKt.mapOf(TuplesKt.to("reported_ecpm", loadedAd.ecpm)))
                            : new AdapterLoadInfo())
                    : null;
            EitherKt.success(callback != null ? Unit.INSTANCE : null);
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object awaitAd(@NonNull kotlin.coroutines.Continuation request) {
        // The block runs with the continuation that wrapCallback supplies. Resumption happens
        // later, when AdLoadContinuation gets the load result.
        var adLoadResult = WrapCallbackKt.wrapCallback((continuation) -> {
            var safeContinuation = (SafeContinuation) continuation;
            var adLoadContinuation = new AdLoadContinuation(this, safeContinuation);
            this.loader.loadWithCallback(adLoadContinuation);
            return Unit.INSTANCE;
        }, request);
        return adLoadResult;
    }
}
