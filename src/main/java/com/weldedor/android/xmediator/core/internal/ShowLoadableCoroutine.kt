/*
 * Shows a loaded ad through its Showable side, calling the ad-space-aware onShowed when the ad
 * supports it and a space name is given.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace

internal fun Loadable.show(
    activity: Activity,
    adSpaceName: String?
) {
    // The cast throws ClassCastException for a Loadable that is not also Showable.
    val showable = this as Showable
    when {
        // A ShowableFromAdSpace with a null space name falls through to plain show.
        showable is ShowableFromAdSpace && adSpaceName != null -> {
            showable.onShowed(activity, adSpaceName)
        }
        else -> {
            showable.show(activity)
        }
    }
}
