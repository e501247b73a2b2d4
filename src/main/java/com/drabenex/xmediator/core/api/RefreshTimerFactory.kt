/*
 * Abstracts creation of the TriggerTask used as a refresh timer, so callers supply its coroutine
 * context, task name, uuid and the visibility state it observes.
 */
package com.drabenex.xmediator.core.api

import com.weldedor.android.xmediator.core.internal.BeingShownState
import com.weldedor.android.xmediator.core.internal.TriggerTask
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.StateFlow

internal interface RefreshTimerFactory {
    fun create(
        coroutineContext: CoroutineContext,
        taskName: String,
        uuid: String,
        viewVisibilityStateFlow: StateFlow<BeingShownState>,
    ): TriggerTask
}
