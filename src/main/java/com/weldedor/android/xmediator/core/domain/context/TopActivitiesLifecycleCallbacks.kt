/*
 * Keeps a weak reference to the most recently resumed activity, updated by application lifecycle
 * callbacks. registerWith seeds that reference and registers the callbacks with the application
 * once, however often it is called. A resume replaces the reference, destruction of that same
 * activity clears it, and every other callback is ignored. getTopActivity hides an activity that
 * is finishing.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/** Tracks the app's last resumed activity, registered once with the application. */
object TopActivitiesLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    private val registered = AtomicBoolean(false)

    @Volatile
    private var topActivity: WeakReference<Activity>? = null

    /** Registers with [activity]'s application, which also makes [activity] the top one. */
    @JvmStatic
    fun registerWith(activity: Activity) {
        // Seeds only when nothing live is held, so a later call does not override an activity that
        // onActivityResumed already reported.
        if (topActivity?.get() == null) topActivity = WeakReference(activity)
        // compareAndSet lets exactly one caller register, even among concurrent callers, so each
        // lifecycle event is delivered once.
        if (registered.compareAndSet(false, true)) {
            activity.application.registerActivityLifecycleCallbacks(this)
        }
    }

    @JvmStatic
    fun getTopActivity(): Activity? = topActivity?.get()?.takeUnless { it.isFinishing }

    override fun onActivityResumed(activity: Activity) {
        topActivity = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Compared by identity, so destroying some other activity, such as one below the top,
        // leaves the reference alone.
        if (topActivity?.get() === activity) topActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
