/*
 * Publishes whether the container is being shown as a StateFlow and measures its current
 * viewability against a target adapter state.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.flow.StateFlow

/** A banner's container as the viewability tracking sees it (ViewabilityFrameLayout). */
interface DelayStateProvider {
    val beingShownFlow: StateFlow<BeingShownState>

    /** How much of the ad view shows now, against [target]: hidden, not viewable enough, or viewable. */
    fun checkViewability(target: BaseAdapterState): BaseEntity
}
