/*
 * Adapts the interstitial load callback to a suspended load. onLoaded turns the ad into an Either
 * with MaxAdHelpers.toLoadResult and, on success, stores the MaxBidSuccess on the loader before
 * resuming. onLoadFailed resumes with the request error wrapped as an error Either.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.applovin.mediation.MaxAd;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.core.EitherKt;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.utils.SafeContinuation;

import kotlin.Unit;

/**
 * Bridges the callback-based load to a suspended caller. Each path below resumes the continuation
 * exactly once.
 */
public final class InterstitialLoadContinuation implements AdLoadCallback {
    /**
     * A raw type, so resume accepts any value and the Either passes through unchecked.
     */
    public final SafeContinuation continuation;
    public final AdLoaderImpl loader;

    public InterstitialLoadContinuation(AdLoaderImpl loader, SafeContinuation continuation) {
        this.continuation = continuation;
        this.loader = loader;
    }

    @Override
    public final void onLoaded(MaxAd ad) {
        // The ad alone decides success or error; the loader is not consulted.
        Either result = MaxAdHelpers.toLoadResult(ad);
        AdLoaderImpl loader = this.loader;
        if (result instanceof Either.Error) {
            EitherKt.error(((Either.Error) result).getError());
        } else if (result instanceof Either.Success) {
            // The loader keeps the successful result so it is available after the continuation
            // resumes. An error result does not change loader.loaded.
            loader.loaded = (MaxBidSuccess) ((Either.Success) result).getValue();
            EitherKt.success(Unit.INSTANCE);
        }
        // The continuation is resumed with the raw Either, success or error, not with the Unit
        // values built above.
        continuation.resume(result);
    }

    @Override
    public final void onLoadFailed(AdapterLoadError.RequestFailed error) {
        // The failure arrives as an error Either value, not as an exception, so the caller checks
        // the result rather than catching.
        continuation.resume(EitherKt.error(error));
    }
}
