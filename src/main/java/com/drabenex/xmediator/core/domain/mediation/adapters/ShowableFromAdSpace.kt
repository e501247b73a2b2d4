/*
 * onShowed receives the presenting activity together with the ad space, which may be null.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity

/** A fullscreen ad that can tell its network which ad space it is shown in. */
interface ShowableFromAdSpace {
    fun onShowed(activity: Activity, adSpace: String?)
}
