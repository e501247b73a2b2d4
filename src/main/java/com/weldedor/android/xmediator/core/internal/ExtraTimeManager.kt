/*
 * Runs an extra-time window in which loaders still in the instance cache may finish after
 * resolution. startExtraTime launches a single waiter job when extra time is configured and
 * loaders remain. A load success builds a one-instance waterfall result, hands it to the result
 * listener in a new coroutine and drops its loader. A failure drops its loader too, and when the
 * cache empties the waiter job is cancelled.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.time.Duration

internal class ExtraTimeManager(
    private val scope: CoroutineScope,
    private val loaderConfig: WaterfallResolveData,
    internal val loaderRegistry: InstanceCache,
    private val loaderService: WaterfallResolver,
    private val timeoutPolicy: ResultListener2?,
) {
    /**
     * Non-null while a waiter is running; it is reset to null once the last loader is removed.
     */
    internal var extraTimeJob: Job? = null

    /**
     * Start extra time process.
     *
     * Launches a coroutine that waits the configured extra time.
     *
     * @return true if extra time has started, false otherwise.
     */
    fun startExtraTime(): Boolean {
        val extraTime =
            loaderConfig.resolutionExtraTime
                ?: run {
                    XMediatorLogger.debug(Category.tag) { "Extra time is null, won't start extra time" }
                    return false
                }

        if (loaderRegistry.cache.isEmpty()) {
            XMediatorLogger.debug(Category.tag) { "Extra time: no loaders, won't start extra time" }
            return false
        }

        XMediatorLogger.info(Category.tag) { "Starting extra time: $extraTime" }

        // A second call while the waiter exists does not launch another one, yet still returns
        // true.
        if (extraTimeJob == null) {
            extraTimeJob =
                scope.launch {
                    extraTimeWaiter(extraTime, this@ExtraTimeManager)
                }
        }
        return true
    }

    fun onNetworkLoadSuccess(loadSuccess: AdapterLoadSuccess) {
        val resultInstance = loadSuccess.buildResult()

        XMediatorLogger.info(Category.tag) {
            "Extra time: networkLoadSuccess for iid:" +
                "${resultInstance.information.instanceId}" +
                " name:" +
                "${resultInstance.information.instanceName}" +
                " with ecpm: ${resultInstance.ecpm}"
        }

        val instancesResult =
            WaterfallInstancesResult(
                listOf(resultInstance),
                resultInstance,
                loadSuccess.resolutionInfo,
                loadSuccess,
            )

        // Delivery runs asynchronously; removeLoader below runs right after the launch without
        // waiting for it.
        scope.launch {
            loadExtraTimeAd(instancesResult)
        }
        // forceCancel is false here, so a loader that succeeded is only taken out of the cache,
        // not cancelled.
        removeLoader(loadSuccess.resolutionInfo, forceCancel = false)
    }

    fun onNetworkLoadFailure(failure: Failure) {
        XMediatorLogger.info(Category.tag) {
            "Extra time: networkLoadFailure for iid:" +
                "${failure.resolutionInfo.adapterConfiguration.id}" +
                " name:" +
                "${failure.resolutionInfo.adapterConfiguration.name}"
        }

        // Timeout and init-timeout failures cancel the removed loader only when the toggle is on;
        // all other failures just remove it.
        val isTimeoutError =
            when (failure.adapterLoadError) {
                is AdapterLoadError.Timeout, is AdapterLoadError.InitTimeout ->
                    XMediatorToggles.isDestroyAdapterLeakFixEnabled
                else -> false
            }

        removeLoader(failure.resolutionInfo, isTimeoutError)
    }

    private suspend fun loadExtraTimeAd(instancesResult: WaterfallInstancesResult) {
        // Nothing is delivered when the result has no loadable ad.
        val ad = instancesResult.getLoadable() ?: return

        val request =
            loaderService.createRequest(
                placementId = loaderConfig.placementId,
                adType = loaderConfig.adType,
                waterfall = loaderConfig.waterfall,
                customProperties = loaderConfig.customProperties,
                instances = instancesResult.internalInstancesResult,
                instance = instancesResult.instanceSuccessResolutionInfo?.adapterConfiguration,
            )
        // The listener is called only if the request has a first adapter instance and a listener
        // was supplied.
        request.firstAdapterInstance
            ?.let { timeoutPolicy?.onResult(RankedBid(request, ad, it)) }
    }

    private fun removeLoader(
        resolutionInfo: PriceInfo2,
        forceCancel: Boolean,
    ) {
        if (forceCancel) {
            // remove returns null for an id that is already gone, so a repeated callback for the
            // same instance cancels nothing.
            loaderRegistry.cache.remove(resolutionInfo.adapterConfiguration.id)?.cancel()
        } else {
            loaderRegistry.cache.remove(resolutionInfo.adapterConfiguration.id)
        }

        // Once the last loader is gone the window ends, and clearing the job lets a later
        // startExtraTime launch a new waiter.
        if (loaderRegistry.cache.isEmpty()) {
            XMediatorLogger.debug(Category.tag) { "Extra time: no loaders left, finishing" }
            extraTimeJob?.cancel()
            extraTimeJob = null

            // Takes a snapshot of the values and clears the cache before calling cancel on each
            // entry.
            loaderRegistry.cache.values
                .toList()
                .also { loaderRegistry.cache.clear() }
                .forEach { it.cancel() }
        }
    }

    /**
     * Only logs; unlike onNetworkLoadFailure, it leaves the loader in the cache until the window
     * ends.
     */
    fun logSoftTimeout(failure: Failure) {
        XMediatorLogger.info(Category.tag) {
            "Extra time: soft timeout for iid:" +
                "${failure.resolutionInfo.adapterConfiguration.id}" +
                " name:" +
                "${failure.resolutionInfo.adapterConfiguration.name}" +
                ", keeping loader until the window ends"
        }
    }
}

/** Waits out the extra time, then cancels the loaders that are still running. */
private suspend fun extraTimeWaiter(extraTime: Duration, manager: ExtraTimeManager) = ExtraTimeWaiter(extraTime, manager).run()
