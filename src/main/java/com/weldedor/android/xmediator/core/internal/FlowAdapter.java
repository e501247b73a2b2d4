/*
 * A Flow that delegates collection to an upstream Flow. It wraps the downstream collector in a
 * PreferenceMappingCollector, so every emitted value passes through that wrapper first.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class FlowAdapter<T> implements Flow<T> {
    public final Flow<T> upstream;

    /**
     * @param upstream Flow implementation to delegate to
     */
    public FlowAdapter(final Flow<T> upstream) {
        this.upstream = upstream;
    }

    @Override
    public Object collect(final FlowCollector<? super T> collector, final Continuation<? super Unit> $completion) {
        Object result = upstream.collect(new PreferenceMappingCollector(collector), $completion);
        // Propagate suspension; otherwise collection has finished.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        // Any non-suspended result from upstream is replaced by Unit, which signals that
        // collection is complete.
        return Unit.INSTANCE;
    }
}
