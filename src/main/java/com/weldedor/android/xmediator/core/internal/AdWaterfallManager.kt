package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import java.lang.ref.WeakReference
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.internal.toImmutableList

/**
 * Runs one waterfall per start call: instances load one after another through a supervisor scope,
 * and the caller is resumed with the result once the queue is empty.
 */
internal class AdWaterfallManager(
    private val clock: Clock,
    private val adUnitId: String,
    private val context: AdContext,
    private val itemRepository: ItemRepository,
    private val resultListener: ResultListener,
    private val waterfallResolver: WaterfallResolver,
) : AdWaterfallCallback {

    /**
     * Created in start and bound to the caller's dispatcher, so start must run before any other
     * member touches it.
     */
    private lateinit var coroutineScope: CoroutineScope

    private val lock: Lock = SemaphoreLock()
    private lateinit var waterfallResolverHelper: InstanceCache
    private var resolutionStarted = false
    private lateinit var waterfall: Waterfall
    private var extraTimeManager: ExtraTimeManager? = null
    private lateinit var placementId: String
    private var customProperties: CustomProperties = CustomProperties()
    private lateinit var adType: AdType
    private var lifecycleId: String = ""
    private var adTypeLabel: String = ""

    private var waterfallContinuation: SafeContinuation<WaterfallResult>? = null

    suspend fun start(
        request: WaterfallRequest,
    ): WaterfallResult {
        // Falls back to Dispatchers.Default when the caller's context has no CoroutineDispatcher
        // interceptor.
        val dispatcher = coroutineContext[ContinuationInterceptor] as? CoroutineDispatcher ?: Dispatchers.Default
        // SupervisorJob keeps one failing load from cancelling the sibling loads or the extra-time
        // work.
        coroutineScope = CoroutineScope(SupervisorJob() + dispatcher)
        // The scope is not a child of the caller's job, so a failed or cancelled caller has to
        // cancel it by hand here.
        coroutineContext[Job]?.invokeOnCompletion { cancelScope(it) }
        resolveWaterfall(request)
        // Loading begins only after the continuation is stored, so finish always has a
        // continuation to resume.
        return wrapCallback { continuation ->
            setContinuation(continuation)
        }
    }

    private suspend fun resolveWaterfall(request: WaterfallRequest) {
        val waterfall = request.waterfall
        val instances: List<WaterfallInstance> = filterInstances(request.instances)
        val helper = InstanceCache(request.copy(instances = instances), itemRepository)
        waterfallResolverHelper = helper
        extraTimeManager = ExtraTimeManager(
            coroutineScope = coroutineScope,
            request = request,
            helper = helper,
            waterfallResolver = waterfallResolver,
            resultListener = resultListener,
        )
        lifecycleId = waterfall.waterfallId.id
        customProperties = request.customProperties
        adTypeLabel = "(${request.adType.value})"
        this.waterfall = waterfall
        placementId = request.placementId
        adType = request.adType
    }

    private suspend fun filterInstances(list: List<WaterfallInstance>): List<WaterfallInstance> {
        val selectedNetwork = if (XMediatorToggles.liveTestingEnabled) {
            ServiceLocator.getSelectedNetwork.value.execute()
        } else {
            null
        }
        // An empty or blank selection, or live testing turned off, keeps the whole list.
        if (selectedNetwork.isNullOrBlank()) return list

        return list.filter { it.name == selectedNetwork }
    }

    private suspend fun loadInstance(pair: LoadablePair) {
        val activity = context.activityProvider.provide()
        val format = when (context.adType) {
            // Banner loads need a size and throw IllegalStateException without one.
            AdType.BANNER -> BannerFormat(context.bannerSize ?: error("Banner size should not be null"))
            AdType.INTERSTITIAL -> InterstitialFormat()
            AdType.REWARDED -> RewardedFormat()
            AdType.APP_OPEN -> AppOpenFormat()
            AdType.NATIVE -> NativeFormat()
        }
        val loader: AdapterLoader = DefaultAdapterLoader(
            context.appKey,
            context.settings,
            context.environment,
            context.application,
            WeakReference(activity),
            format,
            ServiceLocator.adapterRegistry.value,
            context.tracker,
            context.listener,
        )
        val job = coroutineScope.launch {
            loader.load(pair, this@AdWaterfallManager)
        }
        // Only cancellation leads to loader.cancel. A normal finish or another exception does not.
        job.invokeOnCompletion { cause ->
            if (cause is CancellationException) {
                // The cancel runs in a new coroutine because the job that just completed can no
                // longer run suspend work.
                coroutineScope.launch { loader.cancel() }
            }
        }
        // Registered so that finish can cancel loads that are still pending.
        waterfallResolverHelper.jobs[pair.instance.id] = job
        job.join()
    }

    // Takes the next queued instance, or resolves the waterfall when none is left
    private suspend fun loadNext() {
        val helper = waterfallResolverHelper
        // selectNext may choose a candidate based on the queue head. When it returns null, the
        // head itself is removed and used.
        val next = helper.selectNext(helper.queue.firstOrNull()) ?: helper.queue.removeFirstOrNull()
        if (next == null) {
            // An empty queue ends the waterfall.
            finish()
            return
        }
        coroutineScope.launch { loadInstance(next) }
    }

    private suspend fun notifyResolution(result: WaterfallResult) {
        // Nothing is resolved when no instance loaded.
        val loadable = result.loadable ?: return
        val response = waterfallResolver.resolve(
            placementId = placementId,
            adType = adType,
            waterfall = waterfall,
            customProperties = customProperties,
            instancesToFilter = result.instances,
            availablePrice = result.lastPrice?.instance,
        )
        // Listeners are told only when the resolver returned resolution info.
        val resolution = response.resolutionInfo?.let { ResolvedWaterfall(response, loadable, it) }
        if (resolution != null) {
            resultListener.onResult(resolution)
        }
    }

    /**
     * Each failure is recorded before the next instance is tried, so the waterfall moves forward
     * one failure at a time.
     */
    override fun onFailure(failure: Failure) {
        logDebug { failure.buildFailureMessage() }
        coroutineScope.launch {
            waterfallResolverHelper.addFailure(failure)
            loadNext()
        }
    }

    override fun onSuccess(success: AdapterLoadSuccess) {
        logInfo { success.buildSuccessMessage() }
    }

    private suspend fun finish() {
        // Set before any cancellation so the resolution counts as started even while extra-time
        // loaders keep running.
        resolutionStarted = true
        val extraTimeManager = extraTimeManager
        val hasAnyLoadersForExtraTime = XMediatorToggles.waterfallExtraTime &&
            extraTimeManager != null && extraTimeManager.hasLoaders()

        // Pending loads are cancelled unless extra time is still running
        if (!hasAnyLoadersForExtraTime) {
            // The jobs are copied and the map cleared before cancelling, because each cancelled
            // job's completion handler launches more work.
            val jobs = waterfallResolverHelper.jobs.values.toList()
            waterfallResolverHelper.jobs.clear()
            jobs.forEach {
                it.cancel()
            }
        }

        val helper = waterfallResolverHelper
        val result = with(helper) {
            val mappedResults = queue.toList()
                .filter {
                    it.instance.type == AdFormatType.SERVER_BIDDING
                }
                .map { oldValue ->
                    val origin = when (oldValue.instance.type) {
                        AdFormatType.CLIENT_BIDDING -> ResultOrigin.CLIENT_BIDDING
                        AdFormatType.SERVER_BIDDING -> ResultOrigin.SERVER_BIDDING
                        else -> ResultOrigin.WATERFALL_RESULT
                    }
                    // Existing origin info is kept. Only entries without it get an origin built
                    // from the helper's ids.
                    if (oldValue.info == null) {
                        oldValue.copy(
                            info = InstanceWaterfallOrigin(
                                helper.lifecycleId,
                                helper.placementId,
                                helper.waterfallId,
                                origin,
                            )
                        )
                    } else {
                        oldValue
                    }
                }

            val mappedInstances = (mappedResults + helper.attemptedInstances).map { value ->
                ScoredInstance(value, Score(value.instance.ecpm, value.instance.priority))
            }
            alreadyLoadedInstances.replaceAll(mappedInstances)

            // Instances still queued are added to the result as not loaded
            helper.results.addAll(helper.queue.map { SkippedResult(it.toResult()) }.toList())

            val resolutionInfo = helper.lastResult?.toResolutionInfo()
            // The winning eCPM becomes the threshold for later loads, or null when nothing won.
            helper.alreadyLoadedInstances.setThreshold(resolutionInfo?.ecpm)

            val lastResult = helper.lastResult
            WaterfallResult(
                helper.results.toImmutableList(),
                resolutionInfo,
                lastResult?.pair,
                lastResult,
            )
        }
        notifyResolution(result)
        // Safe to skip when start never reached the point of setting the continuation.
        waterfallContinuation?.resume(result)
    }

    private fun cancelScope(cause: Throwable?) {
        // A normal completion of the parent (null cause) leaves the scope alive, so extra-time
        // loaders can outlive the call.
        if (cause != null) {
            coroutineScope.cancel(CancellationException("parent cancelled", cause))
        }
    }

    private fun setContinuation(continuation: SafeContinuation<WaterfallResult>) {
        waterfallContinuation = continuation
        coroutineScope.launch { loadNext() }
    }

    private fun logDebug(message: () -> String) {
        XMediatorLogger.debug(Category.waterfall) { "$adTypeLabel (lid:$lifecycleId) ($adUnitId) ${message()}" }
    }

    private fun logInfo(message: () -> String) {
        XMediatorLogger.info(Category.waterfall) { "$adTypeLabel (lid:$lifecycleId) ($adUnitId) ${message()}" }
    }

    private fun Failure.buildFailureMessage() = "${this.resolutionInfo.adapterConfiguration.name} instance " +
        "failed after ${latency.toString()} ms: $adapterLoadError"

    private fun AdapterLoadSuccess.buildSuccessMessage() = buildString {
        append("(idd:${pair.instance.id}) ${pair.instance.name} instance success after")
        append(" ${latency.toString()} ms. CPM: ${pair.instance.ecpm}")
        adapterLoadInfo.creativeId?.let {
            append(" CreativeId: $it")
        }
        adapterLoadInfo.subNetwork?.let {
            append(" Sub network: $it")
        }
    }
}
