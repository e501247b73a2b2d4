/*
 * Tracks one waterfall run: the queue of instances to try, the load results in order, the instance
 * currently loading, and instances that reported they were already loaded. recordLoadResult
 * appends failures and keeps some ALREADY_LOADED ones for reuse. findCachedInstance asks the
 * loader for a cached entry with the candidate's ecpm and priority. handleSuccessfulLoad appends a
 * success for the pending instance. A success for an earlier failed instance replaces that failure
 * and marks the pending one skipped.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.Category
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Job

internal class InstanceCache(
    resolveData: WaterfallResolveData,
    private val loader: ItemRepository?,
) {
    /** The load job of each instance still loading, by instance id. */
    val cache = ConcurrentHashMap<String, Job>()
    /**
     * handleSuccessfulLoad compares successes against this instance and clears it when an earlier
     * instance wins instead.
     */
    val pending = AtomicReference<CurrentWaterfallInstance?>(null)
    /**
     * Instances start in resolve order with a null origin.
     */
    val queue = ArrayDeque(resolveData.instances.map { PriceInfo2(it, null) })
    /**
     * Entries keep the order they are recorded in, except that a late success overwrites the
     * matching failure in place.
     */
    val results = mutableListOf<LoadResultRaw>()
    val waterfallId = resolveData.waterfall.id
    val requestId = resolveData.placementId
    val adUnitId = resolveData.waterfall.adLifecycle.lifecycleId
    var lastResult: AdapterLoadSuccess? = null
    val alreadyLoadedInstances = mutableListOf<PriceInfo2>()

    fun recordLoadResult(failure: Failure) {
        if (XMediatorToggles.isInstanceCachingAlreadyLoadedEnabled) {
            val resultError = failure.adapterLoadError
            // All three must hold: a RequestFailed error named ALREADY_LOADED on a server-bidding
            // instance; any other failure is only recorded in results.
            if (
                resultError is AdapterLoadError.RequestFailed &&
                resultError.errorName == "ALREADY_LOADED" &&
                failure.resolutionInfo.adapterConfiguration.isServerBidding
            ) {
                val info = failure.resolutionInfo
                alreadyLoadedInstances.add(
                    if (info.origin == null) {
                        PriceInfo2(
                            info.adapterConfiguration,
                            InstanceWaterfallOrigin(requestId, waterfallId, adUnitId, OriginType.ALREADY_LOADED),
                        )
                    } else {
                        info
                    },
                )
            }
        }

        // The failure is added to results whether or not it was kept above.
        results += FailureInstanceResult(
            failure.resolutionInfo.toResolutionInfo(),
            failure.latency,
            failure.adapterLoadError.toInstanceError(),
        )
    }

    /**
     * Returns null when caching is off, when the X3M-only toggle is on and the candidate is not
     * X3M (a null candidate included), when instance or loader is null, or when the loader finds
     * nothing.
     */
    fun findCachedInstance(instance: PriceInfo2?): PriceInfo2? = if (XMediatorToggles.isInstanceCachingEnabled) {
        if (XMediatorToggles.isInstanceCachingX3MOnlyEnabled && instance?.adapterConfiguration?.mediationKey != MediationKey.X3M) {
            null
        } else {
            instance?.let {
                val cached = loader?.find(Score(it.adapterConfiguration.ecpm, it.adapterConfiguration.priority))
                val found = cached?.resolutionInfo
                XMediatorLogger.debug(tag = Category.tag) { describeComparison(found, it) }
                found
            }
        }
    } else {
        null
    }

    fun handleSuccessfulLoad(success: AdapterLoadSuccess, timestamp: Long) {
        val current = pending.get()

        val failed =
            if (current != null && CacheKeyMatcher.isSameInstance(current.resolutionInfo, success.resolutionInfo, adUnitId)) {
                results += success.buildResult()
                return
            } else {
                results.firstOrNull { entry ->
                    val info = success.resolutionInfo
                    val other = entry.information

                    val sameInstance =
                        if (XMediatorToggles.isInstanceCachingEnabled) {
                            // With caching on, ids are compared with the lifecycle id appended, a
                            // missing origin defaulting to adUnitId; so instance "a" from an
                            // origin with lifecycle "L2" differs from "a" loaded in this run.
                            info.adapterConfiguration.id +
                                (info.origin?.lifecycleId ?: adUnitId) ==
                                other.instanceId + (other.origin?.lifecycleId ?: adUnitId)
                        } else {
                            info.adapterConfiguration.id == other.instanceId
                        }
                    // Only a failure entry counts as a match; an earlier success for the same
                    // instance is ignored.
                    sameInstance && entry is FailureInstanceResult
                } as? FailureInstanceResult
            }
        if (failed != null) {
            val index = results.indexOf(failed)
            // The late success takes the failure's slot and latency, so the original attempt's
            // position and timing are kept.
            results[index] = success.buildResult().copy(latency = failed.latency)
            // The instance loading when the earlier one succeeded is recorded as skipped. Its
            // latency runs from startTime to timestamp, e.g. 1000 and 1350 give 350 ms. Pending is
            // then cleared.
            pending.get()?.let { previous ->
                val resolutionInfo = previous.resolutionInfo.toResolutionInfo()
                val latency = (timestamp - previous.startTime).toDuration(DurationUnit.MILLISECONDS)
                results += FailureInstanceResult(
                    resolutionInfo,
                    latency,
                    InstanceError.Skipped("previous_instance_loaded"),
                )
                pending.set(null)
            }
        } else {
            XMediatorLogger.debug(tag = Category.tag) { getAddedSuccessMessage() }
            // A success matching neither the pending instance nor an earlier failure is simply
            // appended.
            results += success.buildResult()
        }
    }

    companion object {
        private fun describeComparison(found: PriceInfo2?, instance: PriceInfo2): String = "Instance cache -> find: ${found?.adapterConfiguration?.name}/${found?.adapterConfiguration?.ecpm} better than ${instance.adapterConfiguration.name}/${instance.adapterConfiguration.ecpm})"

        private fun getAddedSuccessMessage() = "adding success instance without current instance"
    }
}
