/*
 * Adjusts a LoadSuccess with what the adapter reports at load and at impression, and turns an
 * InternalLoadResult into the public LoadResult. Both apply functions build a changed copy and
 * leave the input as it was. When the eCPM they need is missing, they return the very same object.
 * toLoadResult maps each instance result by its kind and carries over the waterfall id, the
 * lifecycle id and the extras, and update is a shorthand for it.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InstanceInformation
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Returns the input unchanged unless extras hold a "reported_ecpm" whose text parses as a
 * float, e.g. "1.25" gives 1.25f while "abc" or a missing key keeps the original.
 */
internal fun LoadSuccess.applyLoadReportedEcpm(adapterLoadInfo: AdapterLoadInfo): LoadSuccess {
    // The extra is turned into text first, so a Float, Double or String value all parse; for
    // example, the Int 2 gives 2.0f.
    val ecpm = adapterLoadInfo.extras["reported_ecpm"]?.toString()?.toFloatOrNull() ?: return this
    // The adapter's sub network wins only when it is non-null; otherwise the loaded value is
    // kept.
    val updatedSubNetwork = if (adapterLoadInfo.subNetwork != null) {
        XMediatorLogger.debug(Category.tag) { "subNetwork=$subNetwork was replaced by reported_sub_network=${adapterLoadInfo.subNetwork}" }
        adapterLoadInfo.subNetwork
    } else {
        subNetwork
    }
    // The creative id follows the same rule as the sub network, so the adapter's value wins when
    // non-null, and the parsed eCPM always replaces the old one.
    return copy(subNetwork = updatedSubNetwork, creativeId = adapterLoadInfo.creativeId ?: creativeId, ecpm = ecpm)
}

/**
 * Nothing is applied without an impression eCPM; with one, the eCPM, sub network and revenue
 * precision may all change.
 */
internal fun LoadSuccess.applyImpressionInfo(adapterImpressionInfo: AdapterImpressionInfo): LoadSuccess {
    // Unlike the load path, the eCPM is read as it is and not parsed from extras.
    val ecpm = adapterImpressionInfo.ecpm ?: return this
    // Revenue precision is read only while its toggle is on, so with the toggle off the stored
    // precision is kept.
    val revenuePrecision = if (XMediatorToggles.isTrackRevenuePrecisionEnabled) {
        // A value that isn't a String counts as absent, which keeps the stored precision.
        adapterImpressionInfo.extras["revenue_precision"] as? String
    } else {
        null
    }
    if (revenuePrecision != null) {
        XMediatorLogger.debug(Category.tag) { "impression reported with revenue_precision=$revenuePrecision" }
    }
    // Only a String "reported_sub_network" replaces the sub network; any other type, or none,
    // keeps the loaded one.
    val reportedSubNetwork = adapterImpressionInfo.extras["reported_sub_network"] as? String
    val updatedSubNetwork = if (reportedSubNetwork != null) {
        XMediatorLogger.debug(Category.tag) { "subNetwork=$subNetwork was replaced by reported_sub_network=$reportedSubNetwork" }
        reportedSubNetwork
    } else {
        subNetwork
    }
    // Unlike the load path, the original creative id is kept.
    return copy(subNetwork = updatedSubNetwork, ecpm = ecpm, revenuePrecision = revenuePrecision ?: this.revenuePrecision)
}

/**
 * Turns internal load results into the public LoadResult.
 */
internal object AdapterResultMapper {

    /**
     * Maps each internal instance result to its public counterpart, keeping input order.
     */
    @JvmStatic
    fun toLoadResult(internalLoadResult: InternalLoadResult): LoadResult {
        // The when is an expression with no else, so every subclass of the result type needs a
        // branch here. Success carries both the information's eCPM and the result's own eCPM,
        // which the apply functions may have changed.
        val instances = internalLoadResult.instances.map { item ->
            val info = item.information.let { InstanceInformation(it.instanceId, it.instanceName, it.className, it.ecpm) }
            when (item) {
                is FailureInstanceResult -> InstanceResult.Failure(info, item.latency, item.instanceError)
                is LoadSuccess -> InstanceResult.Success(
                    info, item.latency, item.subNetwork, item.creativeId, item.ecpm,
                    item.mapping.name.orEmpty(), item.getMappedSubNetwork(),
                )
                is UnusedResult -> InstanceResult.Unused(info)
            }
        }
        // The lifecycle id comes from the result's adLifecycle, and the extras are passed on as
        // they are.
        return LoadResult(internalLoadResult.waterfallId, instances, internalLoadResult.adLifecycle.lifecycleId, internalLoadResult.extras)
    }
}

/** The public form of this load, as the banner's listeners get it. */
internal fun InternalLoadResult.update(): LoadResult = AdapterResultMapper.toLoadResult(this)
