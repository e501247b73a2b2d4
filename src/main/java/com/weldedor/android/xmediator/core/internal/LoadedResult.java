/*
 * Pairs one loadable with the internal load result of loading it. getConfig returns that result,
 * and both loadable getters return the same object, so code that compares primary and fallback
 * finds them identical.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;

/**
 * A loaded ad whose fallback is the same loadable as the primary one.
 */
public final class LoadedResult implements LoadablePair {
    /**
     * Not null-checked: a null loadable is returned by both getters.
     */
    public final Loadable loadable;
    /**
     * Returned unchanged by getConfig.
     */
    public final InternalLoadResult tracker;

    public LoadedResult(Loadable loadable, InternalLoadResult internalLoadResult) {
        this.loadable = loadable;
        this.tracker = internalLoadResult;
    }

    @Override // com.weldedor.android.xmediator.core.internal.LoadablePair
    public final Loadable getLoadable() {
        return this.loadable;
    }

    @Override // com.weldedor.android.xmediator.core.internal.LoadablePair
    public final InternalLoadResult getConfig() {
        return this.tracker;
    }

    @Override // com.weldedor.android.xmediator.core.internal.LoadablePair
    public final Loadable getFallback() {
        return this.loadable;
    }
}
