/*
 * Groups one placement's events and derives the most recent event, the network name and the
 * mediation name from them.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

internal class PlacementDetails(
    val placementId: String,
    val uuid: String?,
    val lifecycleId: String?,
    val events: List<ViewerEvent>
) {
    /**
     * Taken once at construction from the first element, so an empty list throws.
     */
    val mostRecentEvent: ViewerEvent = events.first()

    val adNetworkName: String?
        get() {
            // Recomputed on each read, from the first event whose load result yields a non-null
            // name.
            return events.firstNotNullOfOrNull { it.loadResult?.firstAdapterInstance?.getMappedSubNetwork() }
        }

    val mediationName: String?
        get() {
            return events.firstNotNullOfOrNull { it.loadResult?.firstAdapterInstance?.mapping?.name }
        }
}
