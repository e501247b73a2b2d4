package com.weldedor.android.xmediator.core.internal;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

/**
 * Provides a Flow of ForegroundState, observed through ProcessLifecycleOwner.
 */
public final class LifecycleFlowProvider {
    /**
     * Emits the application's lifecycle state; a new value is emitted only when the state actually changes.
     */
    public final Flow<ForegroundState> lifecycleFlow;

    public LifecycleFlowProvider() {
        // Uses the process-wide owner, so the state follows the whole app rather than any single
        // activity.
        LifecycleOwner lifecycleOwner = ProcessLifecycleOwner.get();
        // Ensure we only emit when the state actually changes. The observer is added and removed
        // on the main thread, whatever thread collects.
        lifecycleFlow = FlowKt.distinctUntilChanged(FlowKt.flowOn(
                FlowKt.callbackFlow(new LifecycleCallbackFlowBlock(lifecycleOwner)), Dispatchers.getMain()));
    }
}
