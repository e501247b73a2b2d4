package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.fullscreen

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.AdSimulationLoadParams

/** A simulated app-open ad: the simulated fullscreen ad of [adType], with the same load, show and callbacks. */
internal class AdSimulationAppOpenAdapter(
    loadParams: AdSimulationLoadParams,
    application: Application,
    adType: AdType,
) : AppOpenAdapter() {
    private val fullscreen = AdSimulationFullscreenAdapter(loadParams, application, adType)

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
