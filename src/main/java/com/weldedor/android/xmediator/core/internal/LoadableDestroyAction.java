/*
 * Zero-argument function that destroys the held Loadable when invoked and returns Unit.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * An action that destroys the Loadable instance upon invocation.
 */
public final class LoadableDestroyAction implements Function0 {
    public final Loadable loadable;

    public LoadableDestroyAction(Loadable loadable) {
        this.loadable = loadable;
    }

    @Override
    public final Object invoke() {
        // destroy runs on whichever thread invokes this action, so the caller chooses the thread.
        loadable.destroy();
        return Unit.INSTANCE;
    }
}
