/*
 * Bridges a MAX load callback to a suspended caller. The load outcome is resumed on the held
 * SafeContinuation as an Either. A successful load also stores its MaxBidSuccess on the owning
 * MaxAdLoader.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.core.EitherKt;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.utils.SafeContinuation;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

public final class AdLoadContinuation implements LoadListener2 {
    public final SafeContinuation continuation;
    public final MaxAdLoader loader;

    public AdLoadContinuation(MaxAdLoader maxAdLoader, SafeContinuation continuation) {
        this.continuation = continuation;
        this.loader = maxAdLoader;
    }

    @Override
    public void onLoaded(@NonNull MaxAd ad) {
        // toLoadResult decides between success and error, and the same Either is resumed below
        // whichever branch runs.
        var loadResult = MaxAdHelpers.toLoadResult(ad);
        if (loadResult instanceof Either.Error) {
            var error = ((Either.Error) loadResult).getError();
            EitherKt.error(error);
        } else if (loadResult instanceof Either.Success) {
            // Stored before resuming, so the loader already holds the bid info when the awaiting
            // caller continues.
            loader.adInfo = (MaxBidSuccess) ((Either.Success) loadResult).getValue();
            EitherKt.success(Unit.INSTANCE);
        } else {
            throw new NoWhenBranchMatchedException();
        }
        continuation.resume(loadResult);
    }

    @Override
    public void onFailedToLoad(@NonNull AdapterLoadError.RequestFailed error) {
        // Failures skip conversion and resume with the error wrapped through EitherKt.error.
        var result = EitherKt.error(error);
        continuation.resume(result);
    }
}
