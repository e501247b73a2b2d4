/*
 * requestAd stores the custom properties, fetches the first waterfall and hands it, with this
 * executor, to RunAndAwaitLambda. runWaterfall reads the stored properties, so it relies on
 * requestAd having run first. After each phase it records a request event, then either moves on to
 * the server's next phase or turns that phase's result into a loaded or no-fill outcome.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Runs one placement load: fetches the placement's waterfall, runs its instances, and hands back
 * the loaded ad, or why none loaded.
 */
internal class WaterfallExecutor(
    private val placementId: String,
    private val adEntityRequest: InstanceStrategy,
    private val defaultWaterfall: RequestFactory,
    private val clock: Clock,
    /** This load's id; its waterfalls run under it as their lifecycle id. */
    private val sessionId: String,
    private val adType: AdType,
    /** Makes the runner of one waterfall. */
    private val bannerLoadHandler: () -> AdWaterfallManager,
    private val waterfallResolver: WaterfallResolver,
) {
    /**
     * Empty until requestAd replaces it; a runWaterfall reached without requestAd would send these
     * empty properties.
     */
    private var customProperties = CustomProperties()

    /** Loads [placement] with the bids made for it; an HTTP failure of the waterfall fetch is the error. */
    suspend fun requestAd(
        placement: String,
        result: BidResults,
        customProperties: CustomProperties,
    ): Either<AdResult, LoadablePair> {
        this.customProperties = customProperties
        val adLifecycle = AdLifecycle(sessionId, 1, clock, null)
        val request = adEntityRequest.createRequest(adLifecycle, result, customProperties, emptyMap())
        // A fetch error becomes RequestErrorResult and no instance runs; only a fetched waterfall
        // goes on to be run.
        return when (val waterfall = defaultWaterfall.find(request)) {
            is Either.Error -> RequestErrorResult(waterfall.error).error()
            is Either.Success -> RunAndAwaitLambda(this, waterfall.value)()
        }
    }

    /**
     * Instance names are joined with commas in waterfall order.
     */
    fun logWaterfallStart(waterfall: Waterfall) {
        XMediatorLogger.info(Category.waterfall) {
            "(${adType.value}) ($placementId) waterfall ${waterfall.id}: ${waterfall.instances.joinToString { it.name }}"
        }
    }

    /**
     * Runs the waterfall's instances; the first that loads is the ad. When none loads, the next phase
     * the server announced is asked for (`waterfall/next`, with this phase's results) and run; with no
     * next phase, or when it can't be fetched, none loading is no fill.
     */
    suspend fun runWaterfall(waterfall: Waterfall): Either<AdResult, LoadablePair> {
        val data = WaterfallResolveData(waterfall, waterfall.instances, placementId, adType, customProperties, waterfall.resolutionExtraTime)
        // The factory is called once per phase, so each waterfall gets its own runner.
        val result = bannerLoadHandler().start(data)
        // Passes null as the instance when nothing loaded.
        val loadResult = waterfallResolver.createRequest(
            placementId = placementId,
            adType = adType,
            waterfall = waterfall,
            customProperties = customProperties,
            instances = result.internalInstancesResult,
            instance = result.instanceSuccessResolutionInfo?.adapterConfiguration,
        )
        // The load's request event (matched when an instance loaded, unmatched otherwise), on the
        // load's dispatcher as LoadAdSuspendLambda makes it.
        ServiceLocator.createLifecycle(placementId, adType, sessionId).trackRequest(loadResult)
        val nextPhase = waterfall.nextPhase
        // The request event is already recorded for this phase before moving on, so each phase
        // reports its own. For example, all first-phase instances fail and nextPhase is set: the
        // fetched next waterfall's outcome becomes this call's result.
        if (result.getLoadable() == null && nextPhase != null) {
            val request = adEntityRequest.createInstanceRequest(loadResult, nextPhase, customProperties, loadResult.stats)
            val next = defaultWaterfall.findNext(request)
            if (next is Either.Success) return RunAndAwaitLambda(this, next.value)()
        }
        // NoFillResult carries this phase's load result, with its instance outcomes.
        val loadable = result.getLoadable() ?: return NoFillResult(loadResult).error()
        return LoadedResult(loadable, loadResult).success()
    }
}
