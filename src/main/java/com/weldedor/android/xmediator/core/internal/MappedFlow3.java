/*
 * Flow that collects its upstream through a FlowCollector2 wrapping the downstream collector, so
 * every upstream value passes through that wrapper.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class MappedFlow3 implements Flow {
    public final Flow upstream;

    public MappedFlow3(Flow flow) {
        this.upstream = flow;
    }

    public Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object obj = this.upstream.collect(new FlowCollector2(flowCollector), continuation);
        // Passes the suspension marker through when the upstream collect suspends; otherwise it
        // reports completion with Unit.
        return obj == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? obj : Unit.INSTANCE;
    }
}
