/*
 * Wraps a source flow so that every collection passes through a MediationMappingCollector, built
 * from the downstream collector and the transform store.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class TransformingFlow2 implements Flow {
    public final MediationNamesStore transform;
    public final Flow source;

    public TransformingFlow2(Flow source, MediationNamesStore transform) {
        this.source = source;
        this.transform = transform;
    }

    @Override
    public Object collect(FlowCollector collector, Continuation continuation) {
        Object result = source.collect(new MediationMappingCollector(collector, transform), continuation);
        // The suspension marker is passed through when the source suspends. Otherwise completion
        // is reported as Unit, and the source's own return value is dropped.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
