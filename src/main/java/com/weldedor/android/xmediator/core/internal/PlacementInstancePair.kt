/*
 * Pairs a placement's load result with the successful instance load that produced it.
 */
package com.weldedor.android.xmediator.core.internal

internal data class PlacementInstancePair(
    val placement: InternalLoadResult,
    val instance: LoadSuccess,
) {
    /**
     * Builds one bracketed log line from the placement id and ad type plus the instance's name,
     * id, priority and ecpm.
     */
    override fun toString(): String {
        val info = instance.information
        val ecpm = instance.ecpm
        val priority = info.priority
        return "[ placementId: ${placement.placementId}, name: ${info.instanceName} instanceId: ${info.instanceId} priority: $priority ecpm: $ecpm adType: ${placement.adType}]"
    }
}
