/*
 * Wraps an InterstitialAdapter and forwards readiness, load, show and destroy to it. Listeners are
 * copied onto the wrapped adapter just before each load or show. Callbacks therefore reach
 * whichever listener this adapter holds at that moment.
 */
package com.drabenex.xmediator.core.domain.appopen

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter

/** An app-open adapter served by a network's [fullscreen] ad: the same load, show and callbacks. */
internal open class FullscreenAppOpenAdapter(private val fullscreen: InterstitialAdapter) : AppOpenAdapter() {
    override fun isReady(): Boolean = fullscreen.isReady()

    override fun onLoad() {
        fullscreen.loadListener = loadListener
        fullscreen.load()
    }

    override fun onShowed(activity: Activity) {
        fullscreen.showListener = showListener
        fullscreen.show(activity)
    }

    override fun onDestroy() = fullscreen.destroy()
}
