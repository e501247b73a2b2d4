/*
 * Wraps a flow so that collecting it collects the wrapped flow through a PreferencesFlowCollector
 * built around the caller's collector.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

import org.jetbrains.annotations.NotNull;

public final class CollectorMappingFlow implements Flow {
    
    @NotNull
    public final Flow collector;

    public CollectorMappingFlow(@NotNull Flow flow) {
        this.collector = flow;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object collect = this.collector.collect(new PreferencesFlowCollector(flowCollector), continuation);

        // A suspended upstream returns the suspension marker so the coroutine resumes later; a
        // finished one yields Unit.
        if (collect == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return collect;
        }
        return Unit.INSTANCE;
    }
}
