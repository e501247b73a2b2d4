/*
 * show takes the activity to present over, and its progress is reported through showListener,
 * which may be null.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener

/** A fullscreen ad shown over an activity. */
interface Showable {
    var showListener: AdapterShowListener?

    fun show(activity: Activity)
}
