/*
 * Serves a fixed, single-instance waterfall for ad simulation without any network fetch. Both find
 * and findNext call buildWaterfall with the request's lifecycle and wrap the result as success, so
 * no HttpError is produced. The instance points to the simulation mediation class by name. It
 * carries a params map that AdSimulationLoadParams.createFrom can parse, and its ecpm is
 * randomized on every build.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.internal.AdLifecycle
import com.weldedor.android.xmediator.core.internal.AdFormatType
import com.weldedor.android.xmediator.core.internal.AdRequestParams
import com.weldedor.android.xmediator.core.internal.DefaultCapability
import com.weldedor.android.xmediator.core.internal.MediationKey
import com.weldedor.android.xmediator.core.internal.RequestFactory
import com.weldedor.android.xmediator.core.internal.Waterfall
import com.weldedor.android.xmediator.core.internal.WaterfallAdapterConfiguration
import com.weldedor.android.xmediator.core.internal.WaterfallInfo
import com.weldedor.android.xmediator.core.internal.WaterfallRequest
import kotlin.random.Random
import kotlin.time.Duration.Companion.seconds

internal class AdSimulationWaterfallRepository : RequestFactory {

    /**
     * The settings helper is read on each build, so changed developer settings take effect on the
     * next waterfall request.
     */
    private val developerSettingsHelper = DeveloperSettingsHelper

    private fun buildWaterfall(adLifecycle: AdLifecycle): Waterfall {
        val mediationKey = MediationKey("xmediator_ad_simulation")

        // With Map plus, the right-hand map wins on duplicate keys, so developer settings override
        // these defaults. For example, a setting of refresh_time "5000" replaces "10000".
        val params = mapOf(
            AdSimulationLoadParams.KEY_AUTO_REFRESH to "true",
            AdSimulationLoadParams.KEY_REFRESH_TIME to "10000"
        ) + developerSettingsHelper.getAdSimulationLoadParams()

        // The until bound is exclusive, so the integer is 1 to 100 and the priority is 0.01 to
        // 1.0; a draw of 37 gives 0.37. This value becomes the instance's ecpm.
        val priority = Random.nextInt(from = 1, until = 101) / 100.0f

        // The classname is only a string, so the compiler will not catch a rename or move of that
        // mediation class.
        return Waterfall(
            id = "loomit_ad_simulation",
            adLifecycle = adLifecycle,
            instances = listOf(
                WaterfallAdapterConfiguration(
                    id = "loomit_ad_simulation_instance",
                    name = "LoomitAdSimulationInstance",
                    classname = "com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.LoomitAdSimulationMediation",
                    mediationKey = mediationKey,
                    reportSubNetwork = false,
                    enableAutoRefresh = true,
                    params = params,
                    ecpm = priority,
                    timeout = 30.seconds,
                    confidence = -1,
                    notifyParams = null,
                    mode = AdFormatType.MEDIATION,
                    12,
                    false
                )
            ),
            confidenceThreshold = 0,
            confidenceTimeout = 0,
            autoRefresh = DefaultCapability.instance,
            notifyParams = mapOf("server_bids" to emptyList<Any>()),
            nextPhase = null,
            serverBidsInstanceCaching = false,
            waterfallInfo = WaterfallInfo(),
            null
        )
    }

    override suspend fun find(waterfallRequest: WaterfallRequest): Either<HttpError, Waterfall> {
        return success(buildWaterfall(waterfallRequest.adLifecycle))
    }

    /**
     * Like find, this uses only adLifecycle from the request and returns a freshly built waterfall
     * with a new random priority.
     */
    override suspend fun findNext(
        nextWaterfallRequest: AdRequestParams
    ): Either<HttpError, Waterfall> {
        return success(buildWaterfall(nextWaterfallRequest.adLifecycle))
    }
}
