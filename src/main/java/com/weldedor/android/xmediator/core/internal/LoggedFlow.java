/*
 * Wraps a flow so that collection passes through a PreferenceKeyCollector built from the
 * downstream collector, a WaterfallCache and a tag. collect passes the coroutine-suspended marker
 * straight through and otherwise returns Unit, which follows Kotlin's convention for suspend
 * functions.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class LoggedFlow implements Flow {
    public final WaterfallCache logger;
    public final String tag;
    public final Flow upstream;

    public LoggedFlow(Flow upstream, WaterfallCache logger, String tag) {
        this.upstream = upstream;
        this.logger = logger;
        this.tag = tag;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object collect = this.upstream.collect(new PreferenceKeyCollector(flowCollector, this.logger, this.tag), continuation);
        return collect == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? collect : Unit.INSTANCE;
    }
}
