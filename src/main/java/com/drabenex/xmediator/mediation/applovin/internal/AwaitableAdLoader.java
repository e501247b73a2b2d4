/*
 * Turns the banner state's callback-based load into a suspending call. awaitAd wraps startLoad,
 * which starts initialization with a LoadContinuationCallback, and that callback resumes the
 * caller and records the loaded ad here.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.drabenex.xmediator.core.utils.SafeContinuation;
import com.drabenex.xmediator.core.utils.WrapCallbackKt;

import kotlin.Unit;

public final class AwaitableAdLoader implements AdLoader2 {
    public final AppLovinBannerAdapter state;
    /**
     * Set by LoadContinuationCallback after a successful load; it stays null before that and is
     * not set by a failure.
     */
    public MaxBidSuccess loadedAd;

    public AwaitableAdLoader(AppLovinBannerAdapter state) {
        this.state = state;
    }

    // Suspends until the banner state reports a load result.
    @Override
    public Object awaitAd(kotlin.coroutines.Continuation adLoadRequest) {
        return WrapCallbackKt.wrapCallback(continuation -> startLoad(this, (SafeContinuation) continuation), adLoadRequest);
    }

    /**
     * Returns Unit as the result of the wrapped block; the suspension ends when the callback
     * resumes the continuation.
     */
    public static final Unit startLoad(AwaitableAdLoader awaitableAdLoader, SafeContinuation safeContinuation) {
        awaitableAdLoader.state.initialize(new LoadContinuationCallback(awaitableAdLoader, safeContinuation));
        return Unit.INSTANCE;
    }
}
