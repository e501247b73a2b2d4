/*
 * Flow that wraps a source flow and hands its emissions to the downstream collector through a
 * KeyedFlowCollector bound to one preferences key.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.datastore.preferences.core.Preferences;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class PreferencesKeyFlow implements Flow {
    public final Preferences.Key key;
    public final Flow src;

    public PreferencesKeyFlow(Flow flow, Preferences.Key key) {
        this.src = flow;
        this.key = key;
    }

    @Override // kotlinx.coroutines.flow.Flow
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object objCollect = this.src.collect(new KeyedFlowCollector(flowCollector, this.key), continuation);
        // Passes COROUTINE_SUSPENDED through so the caller suspends; otherwise collection has
        // finished, and Unit is returned whatever the source returned.
        return objCollect == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? objCollect : Unit.INSTANCE;
    }
}
