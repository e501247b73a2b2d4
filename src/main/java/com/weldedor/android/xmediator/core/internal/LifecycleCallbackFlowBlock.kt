/*
 * Bridges a LifecycleOwner's start and stop events into a callbackFlow as ForegroundState values,
 * keeping one observer registered while the flow is collected.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * Body of the lifecycle callbackFlow: sends [ForegroundState.Foreground] on the owner's ON_START and
 * [ForegroundState.Background] on its ON_STOP until the flow is closed. It must run on the main
 * thread, where Lifecycle takes and drops observers.
 */
internal class LifecycleCallbackFlowBlock(
    private val lifecycleOwner: LifecycleOwner,
) : suspend (ProducerScope<in ForegroundState>) -> Unit {
    override suspend fun invoke(scope: ProducerScope<in ForegroundState>) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // trySend never suspends the lifecycle callback; if the channel cannot take the
                // value, it is dropped.
                Lifecycle.Event.ON_START -> scope.trySend(ForegroundState.Foreground)
                Lifecycle.Event.ON_STOP -> scope.trySend(ForegroundState.Background)
                else -> Unit
            }
        }
        // A newly added observer is replayed the events up to the owner's current state, so an
        // owner that has already started sends Foreground at once.
        lifecycleOwner.lifecycle.addObserver(observer)
        scope.awaitClose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}
