/*
 * Turns the app's lifecycle into a stream of AdStateEvent values for a ProducerScope. produce
 * registers an AppVisibilityStateCallback built around the scope, sends the current state once,
 * then suspends until the channel closes and unregisters the callback.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.drabenex.xmediator.core.domain.banner.AppVisibilityStateCallback
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking

internal class AppVisibilityProducer(
    private val lifecycleOwner: LifecycleOwner,
    private val source: AppVisibilityMonitor,
) {
    /**
     * Only RESUMED counts as foreground, so an app that is STARTED but paused yields Background.
     */
    private val Lifecycle.State.isForeground: Boolean
        get() = isAtLeast(Lifecycle.State.RESUMED)

    suspend fun ProducerScope<AdStateEvent>.produce() {
        val lifecycleObserver = AppVisibilityStateCallback(producerScope = this)

        // The callback is registered before the current state is read, and it is removed only in
        // the awaitClose block below.
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)

        trySendBlocking(
            if (lifecycleOwner.lifecycle.currentState.isForeground) {
                AdStateEvent.Foreground
            } else {
                AdStateEvent.Background
            },
        )

        awaitClose { removeObserver(lifecycleOwner, lifecycleObserver) }
    }

    private fun removeObserver(lifecycleOwner: LifecycleOwner, observer: LifecycleObserver) =
        lifecycleOwner.lifecycle.removeObserver(observer)
}
