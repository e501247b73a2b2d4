/*
 * Creates a PausableScheduler driven by a boolean flow. The flow is built by combining app
 * lifecycle events from the provider with the caller's view-visibility flow, and is true only when
 * the app is in the foreground and the view is shown.
 */
package com.drabenex.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.AdStateEvent
import com.weldedor.android.xmediator.core.internal.BeingShownState
import com.weldedor.android.xmediator.core.internal.LifecycleFlowProvider
import com.weldedor.android.xmediator.core.internal.PausableScheduler
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine

internal class DefaultRefreshTimerFactory(
    private val appVisibilityState: LifecycleFlowProvider = LifecycleFlowProvider()
) : RefreshTimerFactory {
    override fun create(coroutineContext: CoroutineContext, taskName: String, uuid: String, viewVisibilityStateFlow: StateFlow<BeingShownState>): PausableScheduler {
        // combine emits only after both flows have emitted once, then on each change of either.
        // For example, Foreground with Shown gives true, and Foreground with any other state gives
        // false.
        val  flow = appVisibilityState.lifecycleFlow.combine(
            viewVisibilityStateFlow
        ) { appVisibility, viewVisibility ->
            val isAppVisible = appVisibility == AdStateEvent.Foreground
            val isViewVisible = viewVisibility == BeingShownState.Shown
            isAppVisible && isViewVisible
        }
        return PausableScheduler(
            coroutineContext,
            taskName,
            uuid,
            flow
        )
    }
}
