/*
 * Flow that collects its source through a PreferencesPlacementFlow collector, built from the
 * downstream collector and a CdnFallbackConfigCache, which receives each source value.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

import org.jetbrains.annotations.NotNull;

public final class TransformingFlow implements Flow {

    @NotNull
    public final Flow source;

    public final CdnFallbackConfigCache mapper;

    public TransformingFlow(@NotNull Flow source, @NotNull CdnFallbackConfigCache mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    public Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object objCollect = this.source.collect(new PreferencesPlacementFlow(flowCollector, this.mapper), continuation);
        // Returns the suspension marker unchanged when collection suspends, and Unit otherwise,
        // following Kotlin's suspend-call convention.
        return objCollect == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? objCollect : Unit.INSTANCE;
    }
}
