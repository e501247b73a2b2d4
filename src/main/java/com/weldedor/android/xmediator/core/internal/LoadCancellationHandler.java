package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A handler for cancellation of a loadable operation. It sets the load listener of the loadable
 * to null and passes a `LoadableDestroyAction` to the owner's main-thread runner.
 */
public final class LoadCancellationHandler implements Function1 {
    public final Loadable loadable;
    public final AdapterLoadOwner owner;

    public LoadCancellationHandler(Loadable loadable, AdapterLoadOwner owner) {
        this.loadable = loadable;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object error) {
        // Detaching the listener first means no late callback reaches a cancelled load.
        loadable.setLoadListener(null);
        // The destroy is handed to the owner's main-thread runner, not run inline.
        owner.runOnMainThread(new LoadableDestroyAction(loadable));
        return Unit.INSTANCE;
    }
}
