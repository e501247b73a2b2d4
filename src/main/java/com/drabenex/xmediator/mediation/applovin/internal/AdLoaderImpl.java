/*
 * Bridges an AppLovin interstitial load to a coroutine result and to a load listener. The
 * constructor installs a handler on the interstitial's clearCallback that turns each delivered
 * MaxAd into a load result, and on success keeps the bid in loaded and reports it to loadCallback.
 * awaitAd suspends the caller while the interstitial loads, handing it an
 * InterstitialLoadContinuation bound to this loader and the wrapped continuation.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.applovin.mediation.MaxAd;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.core.EitherKt;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.utils.SafeContinuation;
import com.drabenex.xmediator.core.utils.WrapCallbackKt;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

public final class AdLoaderImpl implements AdLoader2 {
    /**
     * Last successful bid converted from a MaxAd; it stays null until the handler sees a success.
     */
    public MaxBidSuccess loaded;
    /**
     * Receives an AdapterLoadInfo on each success; when null, the success is still stored in
     * loaded but nobody is told.
     */
    public Function1 loadCallback;
    public final AppLovinInterstitialAd2 interstitialAd;

    public AdLoaderImpl(AppLovinInterstitialAd2 interstitialAd) {
        this.interstitialAd = interstitialAd;
        interstitialAd.clearCallback = (Function1<MaxAd, Unit>) maxAd -> {
            Either result = MaxAdHelpers.toLoadResult(maxAd);
            if (result instanceof Either.Error) {
                EitherKt.error(((Either.Error) result).getError());
            } else if (result instanceof Either.Success) {
                MaxBidSuccess adapter = (MaxBidSuccess) ((Either.Success) result).getValue();
                loaded = adapter;
                Function1 callback = loadCallback;
                Unit unit;
                if (callback != null) {
                    // The report carries the creative id, the network name and the bid's ecpm
                    // boxed under reported_ecpm, so an ecpm of 1.5 gives {reported_ecpm=1.5}; a
                    // null bid yields a default AdapterLoadInfo().
                    callback.invoke(adapter != null
                            ? new AdapterLoadInfo(adapter.creativeId, adapter.networkName,
                            MapsKt.mapOf(TuplesKt.to("reported_ecpm", Float.valueOf(adapter.ecpm))))
                            : new AdapterLoadInfo());
                    unit = Unit.INSTANCE;
                } else {
                    unit = null;
                }
                EitherKt.success(unit);
            }
            return Unit.INSTANCE;
        };
    }

    @Override
    public final Object awaitAd(kotlin.coroutines.Continuation continuation) {
        return WrapCallbackKt.wrapCallback(cont -> {
            interstitialAd.loadWithCallback(new InterstitialLoadContinuation(this, (SafeContinuation) cont));
            return Unit.INSTANCE;
        }, continuation);
    }
}
