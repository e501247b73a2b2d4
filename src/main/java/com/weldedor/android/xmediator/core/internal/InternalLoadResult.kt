/*
 * Holds the result of one placement load and finds, in its instance list, the first instance that
 * loaded, for network descriptions and impression updates. hasAdapterInstance,
 * adapterInstancePosition and winningInstance are computed once at construction and
 * firstAdapterInstance on every read, so each copy recomputes them from its own instances.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/** A placement's load: its waterfall, what became of each instance, and the settings the ad is shown with. */
internal data class InternalLoadResult(
    val id: String,
    val placementId: String,
    val waterfallId: String,
    val instances: List<LoadResultRaw>,
    val adLifecycle: AdLifecycle,
    val extras: Map<String, Any?>,
    val stats: Map<String, Any>,
    val customProperties: CustomProperties,
    val notifyParams: Map<String, Any?>?,
    val adConfiguration: AdConfiguration,
    val adType: AdType,
    val waterfallInfo: WaterfallInfo,
    val iafInfo: SequencedRule?
) {
    /**
     * The getter reads instances, which the constructor has already set, so this is true when any
     * instance is a LoadSuccess.
     */
    val hasAdapterInstance: Boolean = firstAdapterInstance != null

    // 1-based position of the first adapter instance among the instances
    val adapterInstancePosition: Int? =
        instances.withIndex().firstOrNull { it.value is LoadSuccess }?.let { it.index + 1 }

    /**
     * This is the same instance firstAdapterInstance returns, but stored once.
     */
    val winningInstance: LoadSuccess? =
        instances.withIndex().firstOrNull { it.value is LoadSuccess }?.value as LoadSuccess?

    val firstAdapterInstance: LoadSuccess?
        get() = instances.filterIsInstance<LoadSuccess>().firstOrNull()

    /**
     * For instance name A and subNetwork B this gives "Network: A - SubNetwork: B"; with no
     * LoadSuccess it gives an empty string.
     */
    fun networkDescription(): String {
        val instance = firstAdapterInstance
        if (instance != null) {
            val subNetwork = instance.subNetwork
            return "Network: " + instance.information.instanceName + (if (subNetwork != null) " - SubNetwork: $subNetwork" else "")
        }
        return ""
    }

    /** This load under another request [id] and [adLifecycle], with only [instances]. */
    fun copyWith(id: String, instances: List<LoadResultRaw>, adLifecycle: AdLifecycle) = copy(id = id, instances = instances, adLifecycle = adLifecycle)

    /**
     * Null info returns this unchanged. Otherwise the first LoadSuccess gets the info through
     * applyImpressionInfo. With no LoadSuccess, an equal copy is returned.
     */
    fun withImpressionInfo(info: AdapterImpressionInfo?): InternalLoadResult {
        if (info == null) {
            return this
        }
        var updated = instances
        val instance = firstAdapterInstance
        if (instance != null) {
            // Matching uses equals, so every element equal to the first LoadSuccess is replaced.
            updated = instances.map { if (it == instance) instance.applyImpressionInfo(info) else it }
        }
        return copy(instances = updated)
    }
}
