package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** IAF repository service for fullscreen ads. */
internal class IafFullscreenAdRepository(
    private val config: AdFormat2,
    private val loader: AdSlot2,
    private val instances: LinkedHashMap<String, AdCacheSource>,
    callbackInstances: LinkedHashMap<String, AdCacheSource>,
    private val placements: List<*>,
    dispatcherHolder: DispatcherHolder,
    placeholderHandler: PlaceholderHandler,
    viewability: ViewabilityConfigurationService,
    private val timeline: AdPromiseListener,
) : AdRemoteSource {
    private val tag = "$config(IAFFullscreenAdRepositoryService)"
    /**
     * SupervisorJob keeps one failed launched job from cancelling sibling jobs in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcherHolder.dispatcher.value)
    private val loadCoordinator = IafAdPromiseFactory(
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
     * The toggle is passed as a function reference, so it is read when the resolver calls it
     * rather than once here.
     */
    private val callbackQueue = AdResolver(::isForceRequireTargetValueEnabled)

    override suspend fun showAd(adTypeConfiguration: AdTypeConfiguration) {
        logDebug(tag, ::startLogMessage)
        (loader as CacheManager).start(adTypeConfiguration)
    }

    override suspend fun getAd(loadData: AdLoadData): Any? {
        logDebug(tag) { "#getAd $loadData" }
        // Suspends until requestAd resumes the continuation with the first resolved result.
        return wrapCallback { cont -> requestAd(loadData, cont) }
    }

    override suspend fun onCloseSignal(s: String) {
        logDebug(tag) { closeLogMessage(s) }
    }

    private fun requestAd(loadData: AdLoadData, continuation: SafeContinuation) {
        // One batch per request; it is completed only after every instance has had the chance to
        // register.
        val batch = timeline.batchFactory.create()
        val requestTracker = LoadRequestTracker(this, this.instances, batch) {
            onAdResult(continuation, it)
        }
        val values = this.instances.values
        for (instance in values) {
            // Stops registering further instances once the tracker has resolved, since the
            // continuation already has its result.
            if (!requestTracker.resolved.get()) {
                // Every cached instance must be an AdInstanceCache; any other type throws here.
                val cache = instance as AdInstanceCache
                cache.register(requestTracker)
            }
        }
        batch.notifyComplete()
        // Loading starts only after registration, so no result can arrive before a tracker is
        // listening.
        scope.launch(block = LaunchJobLambda(this, loadData))
    }

    private fun onAdResult(continuation: SafeContinuation, result: LoadablePair) {
        continuation.resume(success(result))
    }

    companion object {
        private fun closeLogMessage(s: String) = "#onClose $s"

        private fun startLogMessage() = "#start"
        private fun isForceRequireTargetValueEnabled() = XMediatorToggles.isIAFForceRequireTargetValueEnabled()
    }
}
