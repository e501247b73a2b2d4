package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import kotlin.time.Duration

/** An instance's adapter that loaded, after [latency], with what it reported about the ad. */
internal data class AdapterLoadSuccess(
    val latency: Duration,
    val adapter: Loadable,
    val adapterLoadInfo: AdapterLoadInfo,
    val resolutionInfo: PriceInfo2,
    val mapping: NetworkMapping
) : AbstractStatsEntry() {
    /**
     * Inside with, this is the built ResolutionInfo, which LoadSuccess receives first.
     */
    fun buildResult() = with(resolutionInfo.toResolutionInfo()) {
        val subNetwork = adapterLoadInfo.subNetwork
        val creativeId = adapterLoadInfo.creativeId
        val adapterConfiguration = resolutionInfo.adapterConfiguration
        // The configured eCPM, unless the adapter reported one with the load; the null argument is
        // the revenue precision, known only at impression.
        LoadSuccess(this, latency, subNetwork, creativeId, adapterConfiguration.ecpm, null, mapping)
            .applyLoadReportedEcpm(adapterLoadInfo)
    }

    /**
     * The text names the type Success rather than AdapterLoadSuccess.
     */
    override fun toString(): String =
        "Success(latency=$latency, adapter=$adapter, adapterLoadInfo=$adapterLoadInfo, resolutionInfo=$resolutionInfo, mapping=$mapping)"
}
