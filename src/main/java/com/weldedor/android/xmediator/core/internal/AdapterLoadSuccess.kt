package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import kotlin.time.Duration

data class AdapterLoadSuccess(
    val latency: Duration,
    val adapter: Loadable,
    val adapterLoadInfo: AdapterLoadInfo,
    val resolutionInfo: ResolutionInfoBuilder,
    val mapping: NetworkMapping
) : AdapterLoadEntry() {
    /**
     * Inside with, this is the built ResolutionInfo, which LoadSuccess receives first.
     */
    fun buildResult() = with(resolutionInfo.toResolutionInfo()) {
        val subNetwork = adapterLoadInfo.subNetwork
        val creativeId = adapterLoadInfo.creativeId
        val adapterConfiguration = resolutionInfo.adapterConfiguration
        // The score uses the load info together with the configured eCPM and name of the adapter.
        val score = ScoreCalculator.calculateScore(adapterLoadInfo, adapterConfiguration.ecpm, adapterConfiguration.name)
        // The null argument is passed as it stands; the rest come from this entry and the
        // resolution info.
        LoadSuccess(this, latency, subNetwork, creativeId, score, null, mapping)
    }

    /**
     * The text names the type Success rather than AdapterLoadSuccess.
     */
    override fun toString(): String =
        "Success(latency=$latency, adapter=$adapter, adapterLoadInfo=$adapterLoadInfo, resolutionInfo=$resolutionInfo, mapping=$mapping)"
}
