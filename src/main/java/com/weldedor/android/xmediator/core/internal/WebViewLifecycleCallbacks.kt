/*
 * The callbacks act on one resume only; every other lifecycle event is ignored.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import kotlinx.coroutines.launch

/** Looks for the creative in the first activity resumed after the creative detector registered. */
internal class WebViewLifecycleCallbacks(private val detector: FullscreenDetector) : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) {
        // Unregistering before launching makes this run once, so later resumes start no more
        // searches.
        detector.unregisterCallbacks()
        // The search runs in the detector's scope rather than inside the lifecycle callback.
        detector.scope.launch { ActivityContextLambda(detector, activity)() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
