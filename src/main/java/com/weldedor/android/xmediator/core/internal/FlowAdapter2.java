/*
 * Collects its upstream flow through an EmitOwner wrapped around the downstream collector. It
 * returns the suspension marker when upstream suspends, otherwise Unit, and drops whatever value
 * upstream collection returned.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class FlowAdapter2 implements Flow {
    public final Flow upstream;

    public FlowAdapter2(Flow upstream) {
        this.upstream = upstream;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        Object collected = upstream.collect(new EmitOwner(collector), continuation);
        return collected == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? collected : Unit.INSTANCE;
    }
}
