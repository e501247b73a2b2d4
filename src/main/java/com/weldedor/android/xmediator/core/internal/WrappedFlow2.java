/*
 * Flow that, each time it is collected, collects the upstream flow again through a
 * PreferenceMappingCollector2 wrapped around the caller's collector.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class WrappedFlow2 implements Flow {
    public final Flow upstream;

    public WrappedFlow2(Flow flow) {
        this.upstream = flow;
    }

    @Override
    public Object collect(FlowCollector collector, Continuation continuation) {
        Object collect = this.upstream.collect(new PreferenceMappingCollector2(collector), continuation);
        // Passes the suspension marker back unchanged so the caller suspends too. Any other result
        // finishes collection with Unit.
        if (collect == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return collect;
        }
        return Unit.INSTANCE;
    }
}
