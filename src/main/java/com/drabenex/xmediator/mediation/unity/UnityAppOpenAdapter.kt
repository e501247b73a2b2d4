package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter

/** Unity serves app-open placements with its fullscreen ad: the same load, show and callbacks. */
internal class UnityAppOpenAdapter(private val fullscreen: UnityFullscreenAdapter) : AppOpenAdapter() {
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
