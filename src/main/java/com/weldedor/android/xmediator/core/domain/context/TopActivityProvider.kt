/*
 * Adapts the lifecycle tracker to ActivityProvider; it gives null until registerWith has run, and
 * while the tracked activity is finishing.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity

/** The app's activity that was resumed last. */
class TopActivityProvider : ActivityProvider {
    override fun provide(): Activity? = TopActivitiesLifecycleCallbacks.getTopActivity()
}
