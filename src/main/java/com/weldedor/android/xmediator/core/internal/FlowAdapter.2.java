/*
 * Flow that collects its upstream through a ForwardingCollector wrapped around the downstream
 * collector.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Wraps a Flow and hands its values to the collector through a ForwardingCollector.
 */
public final class FlowAdapter implements Flow {
    public final Flow upstream;

    public FlowAdapter(Flow upstream) {
        this.upstream = upstream;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        Object result = upstream.collect(new ForwardingCollector(collector), continuation);
        // The suspension marker must be returned as is so the coroutine can resume later; a
        // collect that has finished reports Unit instead.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
