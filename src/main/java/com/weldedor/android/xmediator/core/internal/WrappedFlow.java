/*
 * Wraps a source flow so that every collection passes through a PreferenceKeyCollector2 around the
 * downstream collector.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class WrappedFlow implements Flow {
    public final Flow source;

    public WrappedFlow(Flow source) {
        this.source = source;
    }

    @Override
    public Object collect(FlowCollector collector, Continuation continuation) {
        Object result = source.collect(new PreferenceKeyCollector2(collector), continuation);
        // Returns the suspension marker unchanged when the source suspends; otherwise it returns
        // Unit, whatever the source returned.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
