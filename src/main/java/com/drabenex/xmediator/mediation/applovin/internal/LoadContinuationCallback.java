/*
 * Resumes a suspended banner load with an Either result and records a successful ad on the waiting
 * loader.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.applovin.mediation.MaxAd;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.core.EitherKt;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.utils.SafeContinuation;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

public final class LoadContinuationCallback implements AdLoadCallback2 {
    public final SafeContinuation continuation;
    public final AwaitableAdLoader loader;

    public LoadContinuationCallback(AwaitableAdLoader loader, SafeContinuation continuation) {
        this.continuation = continuation;
        this.loader = loader;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // toLoadResult decides success or failure from the MaxAd itself, so an ad that MAX
        // reported as loaded can still resume as an error.
        Either loadResult = MaxAdHelpers.toLoadResult(ad);
        AwaitableAdLoader awaitableAdLoader = this.loader;
        if (loadResult instanceof Either.Error) {
            EitherKt.error(((Either.Error) loadResult).getError());
        } else {
            if (!(loadResult instanceof Either.Success)) {
                // An Either that is neither Error nor Success throws, and the continuation is then
                // not resumed.
                throw new NoWhenBranchMatchedException();
            }
            // loadedAd is stored before resuming, so code that continues after the await can read
            // it.
            awaitableAdLoader.loadedAd = (MaxBidSuccess) ((Either.Success) loadResult).getValue();
            EitherKt.success(Unit.INSTANCE);
        }
        // The same Either resumes the caller on both branches; on success it carries a
        // MaxBidSuccess.
        this.continuation.resume(loadResult);
    }

    @Override
    public void onLoadFailed(AdapterLoadError.RequestFailed error) {
        // A load failure resumes with the RequestFailed wrapped as an Either error and leaves
        // loadedAd as it was.
        this.continuation.resume(EitherKt.error(error));
    }
}
