package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InstanceError
import kotlin.time.Duration

/**
 * Successful load result carrying the instance's information, load latency, reported subnetwork,
 * creative and eCPM, and the network mapping used to rename subnetworks.
 */
internal data class LoadSuccess(
    override val information: InstanceInformation2,
    val latency: Duration,
    val subNetwork: String?,
    val creativeId: String?,
    val ecpm: Float,
    val revenuePrecision: String?,
    internal val mapping: NetworkMapping
) : LoadResultRaw() {

    fun createProvider(): InstanceInformation2 {
        return information
    }

    fun getDelayMillis(): Duration {
        return latency
    }

    /** The instance's new load, after the same latency (Java callers cannot build one: its latency is a Duration). */
    fun refreshed(subNetwork: String?, creativeId: String?, ecpm: Float) = copy(subNetwork = subNetwork, creativeId = creativeId, ecpm = ecpm)

    /** The instance's failed load, after the same latency. */
    fun failed(error: InstanceError) = FailureInstanceResult(information, latency, error)

    /**
     * Returns the mapped subnetwork for the ad, providing a default or an alternate one
     * based on the report subnetwork flag.
     */
    fun getMappedSubNetwork(): String {
        // The network-reported subnetwork is used only when the instance opts in and one was
        // actually reported; otherwise the instance name stands in.
        val subNetworkName = if (information.reportSubNetwork && subNetwork != null) {
            subNetwork
        } else {
            information.instanceName
        }
        // Names absent from the mapping pass through unchanged, so the result is never null.
        return mapping.networks?.get(subNetworkName) ?: subNetworkName
    }

    override fun toString(): String =
        "Success(information=$information, latency=$latency, subNetwork=$subNetwork, creativeId=$creativeId, " +
            "ecpm=$ecpm, revenuePrecision=$revenuePrecision, mapping=$mapping)"
}
