/*
 * Runs one ad waterfall: it tries configured ad network instances one after another until a load
 * resolves it or the queue runs out, then reports the outcome. start copies everything it needs
 * from the request, then suspends. Loading begins only once the continuation is stored, so every
 * lateinit field is set before any load runs. Each load runs in a child coroutine of a private
 * supervisor scope. Loader callbacks come back through onLoaded and onLoadFailed, whose handling
 * runs behind one semaphore. finish builds the result from the shared InstanceCache, updates the
 * item repository and listener, and resumes the suspended start call.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import java.lang.ref.WeakReference
import java.util.UUID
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

internal class AdWaterfallManager(
    internal val clock: Clock,
    private val adUnitId: String,
    private val context: AdUnitContext,
    private val itemRepository: ItemRepository?,
    private val resultListener: ResultListener2?,
    private val waterfallResolver: WaterfallResolver,
) : AdWaterfallCallback {

    /**
     * Created in start from the caller's dispatcher; the SupervisorJob keeps one failed instance
     * load from cancelling its siblings.
     */
    private lateinit var coroutineScope: CoroutineScope

    /**
     * Serializes callback handling so two load results never advance or resolve the waterfall at
     * the same time.
     */
    private val lock = SemaphoreLock()
    /**
     * Shared per-run state: the queue of instances to try, running load jobs keyed by instance id,
     * and the collected results.
     */
    internal lateinit var waterfallResolverHelper: InstanceCache
    /**
     * Set at the start of finish and never reset.
     */
    private var resolutionStarted = false
    private lateinit var waterfall: Waterfall
    internal var extraTimeManager: ExtraTimeManager? = null
    private lateinit var placementId: String
    internal var customProperties: CustomProperties = CustomProperties()
    private lateinit var adType: AdType
    private var lifecycleId: String = ""
    private var adTypeLabel: String = ""

    /**
     * Stored by setContinuation; finish resumes it with the final result, which becomes the return
     * value of start.
     */
    private var waterfallContinuation: SafeContinuation<WaterfallInstancesResult>? = null

    /** True once the waterfall resolved: later results only go to the extra-time manager. */
    internal val isDone: Boolean get() = resolutionStarted

    /**
     * Suspends the caller until finish resumes the stored continuation with the waterfall result.
     */
    suspend fun start(
        request: WaterfallResolveData,
    ): WaterfallInstancesResult {
        // Loads run on the caller's dispatcher when it has one, otherwise on Dispatchers.Default.
        val dispatcher = coroutineContext[ContinuationInterceptor] as? CoroutineDispatcher ?: Dispatchers.Default
        coroutineScope = CoroutineScope(SupervisorJob() + dispatcher)
        // Ties the private scope to the caller: if the caller's job fails or is cancelled, running
        // loads are cancelled as well.
        coroutineContext[Job]?.invokeOnCompletion { cancelScope(it) }
        // Runs before the continuation is set, because loadNext reads the helper and the fields
        // this step assigns.
        resolveWaterfall(request)
        return wrapCallback { continuation ->
            setContinuation(continuation)
        }
    }

    /**
     * The InstanceCache is built from the filtered list, so filtered-out instances are never
     * queued.
     */
    private suspend fun resolveWaterfall(request: WaterfallResolveData) {
        val waterfall = request.waterfall
        val instances: List<WaterfallAdapterConfiguration> = filterInstances(request.instances)
        val helper = InstanceCache(request.copy(instances = instances), itemRepository)
        waterfallResolverHelper = helper
        extraTimeManager = ExtraTimeManager(coroutineScope, request, helper, waterfallResolver, resultListener)
        lifecycleId = waterfall.adLifecycle.lifecycleId
        customProperties = request.customProperties
        adTypeLabel = "(${request.adType.value})"
        this.waterfall = waterfall
        placementId = request.placementId
        adType = request.adType
    }

    private suspend fun filterInstances(list: List<WaterfallAdapterConfiguration>): List<WaterfallAdapterConfiguration> {
        val selectedNetwork = if (XMediatorToggles.liveTestingEnabled) {
            ServiceLocator.getSelectedNetwork.value.execute()
        } else {
            null
        }
        // With live testing off, or with no network selected, the list is returned unchanged.
        if (selectedNetwork.isNullOrBlank()) return list

        // Example: with selected network A and instances named A, B and A, both A entries are
        // kept; if none match, the list is empty.
        return list.filter { it.name == selectedNetwork }
    }

    /**
     * Suspends until this instance's load job ends; the load outcome itself arrives through
     * onLoaded or onLoadFailed.
     */
    private suspend fun loadInstance(pair: PriceInfo2) {
        val activity = context.activityProvider.provide()
        // The ad type picks the format-specific loader; a banner request without a banner size
        // throws here.
        val format: AdLoadable<*> = when (context.adType) {
            AdType.BANNER -> BannerAdapterLoader(context.bannerSize ?: error("Banner size should not be null"))
            AdType.INTERSTITIAL -> AdLoadingStrategyImpl()
            AdType.REWARDED -> ApplicationLoaderAdapter()
            AdType.APP_OPEN -> AdRepoLoader()
            AdType.NATIVE -> AdLoader4()
        }
        val loader: AdapterLoader = AdapterLoadOwner(
            UUID.randomUUID().toString(),
            context.settings,
            context.config,
            context.application,
            WeakReference(activity),
            format,
            clock,
            context.listener,
        )
        // The instance's own timeout covers the load; the second timer is the network init timeout.
        val loadTimer = DelayedCallbackTimer(pair.adapterConfiguration.timeout.inWholeMilliseconds)
        val initTimer = DelayedCallbackTimer(EventDefaults.config.initTimeout)
        // Marks this instance as the one currently loading, together with its start time.
        waterfallResolverHelper.pending.set(CurrentWaterfallInstance(pair, clock.now()))
        val job = coroutineScope.launch {
            loader.load(pair, this@AdWaterfallManager, loadTimer, initTimer, customProperties)
        }
        // Only cancellation leads to loader.unloadAdapter. A normal finish or another exception does not.
        job.invokeOnCompletion { cause ->
            if (cause is CancellationException) {
                coroutineScope.launch { loader.unloadAdapter() }
            }
        }
        // Keying the job by instance id lets finish cancel it; a second load of the same id
        // replaces the earlier entry.
        waterfallResolverHelper.cache[pair.adapterConfiguration.id] = job
        job.join()
    }

    // Takes the next queued instance, or resolves the waterfall when none is left
    private suspend fun loadNext() {
        val helper = waterfallResolverHelper
        // A cached instance better than the queue head is taken first; otherwise the head itself
        // is removed and used.
        val next = helper.findCachedInstance(helper.queue.firstOrNull()) ?: helper.queue.removeFirstOrNull()
        // No usable cached instance and an empty queue end the waterfall.
        if (next == null) {
            finish()
            return
        }
        // Launched rather than called directly, because loadInstance suspends until its load job
        // ends and the caller would otherwise wait that long.
        coroutineScope.launch { loadInstance(next) }
    }

    private suspend fun notifyResolution(result: WaterfallInstancesResult) {
        // Nothing is reported when the result has no loadable ad.
        val loadable = result.getLoadable() ?: return
        val response = waterfallResolver.createRequest(
            placementId = placementId,
            adType = adType,
            waterfall = waterfall,
            customProperties = customProperties,
            instances = result.internalInstancesResult,
            instance = result.instanceSuccessResolutionInfo?.adapterConfiguration,
        )
        // The listener is called only when the built response names a first adapter instance.
        val resolution = response.firstAdapterInstance?.let { RankedBid(response, loadable, it) }
        if (resolution != null) {
            resultListener?.onResult(resolution)
        }
    }

    override fun onLoadFailed(failure: Failure) {
        logDebug { failure.buildFailureMessage() }
        // Runs under the semaphore, so a failure is handled only after any earlier callback's
        // handling has finished.
        coroutineScope.launch { lock.withSemaphore("") { WaterfallLoadContinuation(this@AdWaterfallManager, failure).execute() } }
    }

    /** A soft timeout moves the waterfall on, but the loader stays cached for extra time. */
    override fun onLoadFailedAsync(failure: Failure) = onLoadFailed(failure)

    override fun onLoaded(success: AdapterLoadSuccess) {
        logInfo { success.buildSuccessMessage() }
        // Uses the same semaphore as failures, so a success and a failure are never handled at
        // once.
        coroutineScope.launch { lock.withSemaphore("") { onLoadSuccess(success) } }
    }

    /** Continues the waterfall after a failure: the next instance, or the end. */
    internal suspend fun continueWaterfall() = loadNext()

    /** A success resolves the waterfall. */
    internal suspend fun initialize() = finish()

    /**
     * Builds and delivers the final result; cached load jobs are cancelled here unless extra-time
     * loading takes them over.
     */
    private suspend fun finish() {
        // Set first, so isDone already reports true while the result is being built.
        resolutionStarted = true
        val extraTimeManager = extraTimeManager
        // Extra time requires the toggle to be on, a manager to exist and startExtraTime to return
        // true; otherwise cached loads are cancelled below.
        val hasAnyLoadersForExtraTime = XMediatorToggles.waterfallExtraTime &&
            extraTimeManager != null && extraTimeManager.startExtraTime()

        // Pending loads are cancelled unless extra time is still running
        if (!hasAnyLoadersForExtraTime) {
            // Copied before clearing so the cancel loop works on a fixed list; each cancellation
            // triggers that job's unloadAdapter handler.
            val jobs = waterfallResolverHelper.cache.values.toList()
            waterfallResolverHelper.cache.clear()
            jobs.forEach {
                it.cancel()
            }
        }

        val helper = waterfallResolverHelper
        val result = with(helper) {
            val mappedResults = queue.toList()
                .filter {
                    // Only server-bidding entries still in the queue are kept for the item
                    // repository; entries that already carry an origin keep it unchanged.
                    it.adapterConfiguration.mode == AdFormatType.SERVER_BIDDING
                }
                .map { oldValue ->
                    val origin = when (oldValue.adapterConfiguration.mode) {
                        AdFormatType.CLIENT_BIDDING -> OriginType.CLIENT_BIDDING
                        AdFormatType.SERVER_BIDDING -> OriginType.SERVER_BIDDING
                        else -> OriginType.WATERFALL_RESULT
                    }
                    if (oldValue.origin == null) {
                        oldValue.copy(
                            origin = InstanceWaterfallOrigin(
                                helper.requestId,
                                helper.waterfallId,
                                helper.adUnitId,
                                origin,
                            )
                        )
                    } else {
                        oldValue
                    }
                }

            // Each stored item is scored by its configured eCPM and priority; already loaded
            // instances are stored alongside the queued ones.
            val mappedInstances = (mappedResults + helper.alreadyLoadedInstances).map { value ->
                CacheableConfiguration(value, Score(value.adapterConfiguration.ecpm, value.adapterConfiguration.priority))
            }
            itemRepository?.replaceAll(ArrayList(mappedInstances))

            // Instances still queued are added to the result as not loaded
            helper.results.addAll(helper.queue.map { UnusedResult(it.toResolutionInfo()) }.toList())

            // The threshold becomes the eCPM of the last result's built info, or null when there
            // is no last result.
            val resolutionInfo = helper.lastResult?.buildResult()
            itemRepository?.setThreshold(resolutionInfo?.ecpm)

            val lastResult = helper.lastResult
            WaterfallInstancesResult(
                helper.results.toImmutableList(),
                resolutionInfo,
                lastResult?.resolutionInfo,
                lastResult,
            )
        }
        // The listener is notified before the suspended caller resumes.
        notifyResolution(result)
        waterfallContinuation?.resume(result)
    }

    private fun cancelScope(cause: Throwable?) {
        // Normal completion of the caller's job passes null and leaves running loads alone.
        if (cause != null) {
            coroutineScope.cancel(CancellationException("parent cancelled", cause))
        }
    }

    private fun setContinuation(continuation: SafeContinuation<WaterfallInstancesResult>) {
        waterfallContinuation = continuation
        // The continuation is stored before loading starts, so finish has one to resume.
        coroutineScope.launch { loadNext() }
    }

    private fun logDebug(message: () -> String) {
        // Each log line is prefixed with the ad type label, lifecycle id and ad unit id.
        XMediatorLogger.debug(Category.waterfall) { "$adTypeLabel (lid:$lifecycleId) ($adUnitId) ${message()}" }
    }

    private fun logInfo(message: () -> String) {
        XMediatorLogger.info(Category.waterfall) { "$adTypeLabel (lid:$lifecycleId) ($adUnitId) ${message()}" }
    }

    /**
     * The text holds the instance name, its load latency and the adapter error.
     */
    private fun Failure.buildFailureMessage() = "${this.resolutionInfo.adapterConfiguration.name} instance " +
        "failed after $latency: $adapterLoadError"

    /**
     * Creative id and sub network are appended only when present.
     */
    private fun AdapterLoadSuccess.buildSuccessMessage() = buildString {
        append("(idd:${resolutionInfo.adapterConfiguration.id}) ${resolutionInfo.adapterConfiguration.name} instance success after")
        append(" $latency. CPM: ${resolutionInfo.adapterConfiguration.ecpm}")
        adapterLoadInfo.creativeId?.let {
            append(" CreativeId: $it")
        }
        adapterLoadInfo.subNetwork?.let {
            append(" Sub network: $it")
        }
    }
}
