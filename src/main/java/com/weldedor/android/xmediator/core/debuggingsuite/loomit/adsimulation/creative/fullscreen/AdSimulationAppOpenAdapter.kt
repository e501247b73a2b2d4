package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.fullscreen

import android.app.Application
import com.drabenex.xmediator.core.domain.appopen.FullscreenAppOpenAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.AdSimulationLoadParams

/** A simulated app-open ad: the simulated fullscreen ad of [adType], with the same load, show and callbacks. */
internal class AdSimulationAppOpenAdapter(
    loadParams: AdSimulationLoadParams,
    application: Application,
    adType: AdType,
) : FullscreenAppOpenAdapter(AdSimulationFullscreenAdapter(loadParams, application, adType))
