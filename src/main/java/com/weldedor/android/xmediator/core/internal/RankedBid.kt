/*
 * Pairs a placement's load result with its adapter and winning instance so that bids can be
 * ordered. When the toggle is on and the adapter implements AdapterLoadInfoProvider,
 * refreshLoadInfo pulls updated load info. It writes that info into the first LoadSuccess instance
 * of the placement and then re-points bid at placement.firstAdapterInstance. toBidKey, compareTo
 * and toString all refresh first, so keys, ordering and log text reflect the latest reported ecpm.
 * Ordering puts higher priority first, then lower ecpm first, and falls back to -1 on ties.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadInfoProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * placement and bid are vars because refreshLoadInfo replaces them with updated copies.
 */
internal class RankedBid(
    @JvmField var placement: InternalLoadResult,
    @JvmField val loadable: Loadable,
    var bid: LoadSuccess
) : Comparable<RankedBid> {

    /**
     * Refreshing first makes the key carry the latest reported ecpm.
     */
    fun toBidKey(): PlacementInstancePair {
        refreshLoadInfo()
        return PlacementInstancePair(placement = placement, instance = bid)
    }

    fun refreshLoadInfo() {
        if (XMediatorToggles.isAdapterLoadInfoProviderEnabled) {
            // The as? cast yields null for adapters without the provider interface, and nothing
            // changes in that case.
            val updateLoadInfo = (loadable as? AdapterLoadInfoProvider)?.updatedLoadInfo
            if (updateLoadInfo is MediationAdapterProperty.Updated<AdapterLoadInfo>) {
                XMediatorLogger.info(Category.adapters) {
                    updatedLoadInfoMessage(
                        ranked = this@RankedBid,
                        updateLoadInfo = updateLoadInfo
                    )
                }
                val value: AdapterLoadInfo = updateLoadInfo.value
                // Only the first adapter instance of the placement takes the reported load info.
                val firstInstance = placement.instances.filterIsInstance<LoadSuccess>().firstOrNull()
                placement = placement.copy(
                    instances = if (firstInstance == null) {
                        // With no LoadSuccess instance, the placement keeps its instances
                        // unchanged.
                        placement.instances
                    } else {
                        placement.instances.map { instance ->
                            if (instance == firstInstance) firstInstance.applyLoadReportedEcpm(value) else instance
                        }
                    }
                )
                // bid stays as it was when the updated placement has no first adapter instance.
                placement.firstAdapterInstance?.let { bid = it }
            }
        }
    }

    override fun compareTo(other: RankedBid): Int {
        // Only with this toggle on can two equal bids compare as 0; otherwise ties end in -1.
        if (XMediatorToggles.isAdReportedExpirationEnabled && this == other) {
            return 0
        }
        refreshLoadInfo()
        refreshLoadInfo()
        val bid = bid
        val a = bid.ecpm
        val p = bid.information.priority
        other.refreshLoadInfo()
        val ecpm = other.bid.ecpm
        // Priority is negated, so higher priority sorts first. Example: priority 2 against 1 gives
        // -1. At equal priority, ecpm 1.5 against 2.0 gives -1, so the lower ecpm sorts first.
        return (-p.compareTo(other.bid.information.priority))
            .takeIf { it != 0 }
            ?: a.compareTo(ecpm)
                .takeIf { it != 0 }
            ?: -1
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RankedBid) return false

        // Equality covers all three fields, and hashCode combines the same three, so the two stay
        // consistent.
        return placement == other.placement && loadable == other.loadable && bid == other.bid
    }

    override fun hashCode(): Int {
        var result = placement.hashCode()
        result = 31 * result + loadable.hashCode()
        result = 31 * result + bid.hashCode()
        return result
    }

    /**
     * ecpm and priority are captured after the first refreshes. The id, type, name and instance id
     * are read after later refreshes, so they come from the bid current at that point.
     */
    override fun toString(): String {
        refreshLoadInfo()
        refreshLoadInfo()
        val bid = bid
        val ecpm = bid.ecpm
        val priority = bid.information.priority
        refreshLoadInfo()
        val value = placement.placementId
        refreshLoadInfo()
        val value1 = placement.adType.value
        refreshLoadInfo()
        val b = this.bid.information.instanceName
        refreshLoadInfo()
        val i1 = this.bid.information.instanceId
        return "placementId: " + value + " adType: " + value1 + " name: " + b + " instanceId: " + i1
            .toString() + " ecpm: " + ecpm + " priority: " + priority
    }

    companion object {
        private fun updatedLoadInfoMessage(
            ranked: RankedBid,
            updateLoadInfo: MediationAdapterProperty<*>,
        ): String {
            // Reads the sub-network and instance id from the bid as it stood before this refresh
            // replaces it.
            val mappedSubNetwork = ranked.bid.getMappedSubNetwork()
            val i1 = ranked.bid.information.instanceId
            return "Ad Network $mappedSubNetwork iid: $i1 UpdatedLoadInfo: $updateLoadInfo"
        }
    }
}
