/*
 * Passes every lifecycle event from the tracker's event sink to its viewability handler,
 * suspending until the flow ends or the coroutine is cancelled.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

internal class ViewabilityPollLoop(private val tracker: BannerViewabilityImpressionTracker) {
    suspend fun run() {
        tracker.eventSink.lifecycleFlow
            .onEach { event -> tracker.handleViewabilityEvent(event) }
            .collect()
    }

}
