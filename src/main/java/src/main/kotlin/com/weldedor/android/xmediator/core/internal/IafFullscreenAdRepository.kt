/*
 * Serves fullscreen ad requests for one format by waiting on its caches. handleRequest suspends
 * through wrapCallback while requestAd attaches a LoadRequestTracker to each cache in instances
 * and then launches the load job. The first LoadablePair the tracker reports resumes the caller
 * with a success. initialize starts the loader, which must actually be a CacheManager.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** IAF repository service for fullscreen ads. */
internal class IafFullscreenAdRepository(
    @JvmField internal val config: AdFormat2,
    internal val loader: AdSlot2,
    @JvmField internal val instances: LinkedHashMap<AdFormat2, AdCacheSource>,
    callbackInstances: LinkedHashMap<AdFormat2, AdFillerService>,
    @JvmField internal val placements: List<ManifestEntry>,
    dispatcherHolder: DispatcherHolder,
    placeholderHandler: PlaceholderHandler,
    viewability: ViewabilityConfigurationService,
    private val timeline: AdPromiseListener,
) : AdRemoteSource {
    private val tag = "$config(IAFFullscreenAdRepositoryService)"
    /**
     * The SupervisorJob keeps one failing child from cancelling this scope or its other jobs. The
     * same scope is shared with loadCoordinator and with each load launched in requestAd.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcherHolder.dispatcher.value)
    @JvmField internal val loadCoordinator = IafAdPromiseFactory(
        config,
        instances,
        callbackInstances,
        scope,
        placeholderHandler,
        viewability,
        dispatcherHolder,
        timeline,
    )
    /**
     * The toggle is passed as a function reference, not as its value at construction time.
     */
    @JvmField internal val callbackQueue = AdResolver(::isForceRequireTargetValueEnabled)

    override suspend fun initialize(adTypeConfiguration: AdTypeConfiguration) {
        logDebug(tag, ::startLogMessage)
        (loader as CacheManager).start(adTypeConfiguration)
    }

    override suspend fun handleRequest(loadData: AdLoadData): Either<AdResult, LoadablePair> {
        logDebug(tag) { "#getAd $loadData" }
        // The call stays suspended until requestAd's tracker resumes the continuation.
        return wrapCallback { cont -> requestAd(loadData, cont) }
    }

    override fun onError(s: String) {
        logDebug(tag) { closeLogMessage(s) }
    }

    /**
     * The order matters: the tracker is attached to the caches before the load job is launched, so
     * a result produced by that job can reach it. batch.notifyComplete runs between the two steps.
     */
    private fun requestAd(loadData: AdLoadData, continuation: SafeContinuation<Either<AdResult, LoadablePair>>) {
        val batch = timeline.batchFactory.create()
        val requestTracker = LoadRequestTracker(this, this.instances, batch) {
            onAdResult(continuation, it as LoadablePair)
        }
        val values = this.instances.values
        for (instance in values) {
            // Once the tracker's notified flag is true, the remaining caches in the loop are
            // skipped. No observer is added to them.
            if (!requestTracker.notified.get()) {
                // Values are typed AdCacheSource. Any value that is not an AdInstanceCache throws
                // ClassCastException here.
                val cache = instance as AdInstanceCache
                cache.addObserver(requestTracker)
            }
        }
        batch.notifyComplete()
        scope.launch(block = LaunchJobLambda(this, loadData))
    }

    /**
     * Only success is ever resumed from this path.
     */
    private fun onAdResult(continuation: SafeContinuation<Either<AdResult, LoadablePair>>, result: LoadablePair) {
        continuation.resume(success(result))
    }

    companion object {
        private fun closeLogMessage(s: String) = "#onClose $s"

        private fun startLogMessage() = "#start"
        private fun isForceRequireTargetValueEnabled() = XMediatorToggles.isIAFForceRequireTargetValueEnabled
    }
}

/** Picks the IAF rule a request or a show follows. */
internal typealias AdResolver = RuleSelector

/** Watches the caches of an IAF request for its first servable ad. */
internal typealias LoadRequestTracker = MultiAdCacheObserver
