/*
 * Holds the activity weakly, so the SDK does not keep it alive; provide returns null once the
 * activity has been collected.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import java.lang.ref.WeakReference

/** The activity the SDK was started with, held weakly. */
class DefaultActivityProvider(activity: Activity) : ActivityProvider {
    private val activityReference = WeakReference(activity)

    override fun provide(): Activity? = activityReference.get()
}
