/*
 * One record in the event viewer. It exposes the payload's placement, ad type and load result as
 * direct properties, so views read them without unpacking the payload.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.internal.InternalLoadResult

/**
 * One ad event as the event viewer keeps it: what happened ([type]) to the ad of [lifecycleId]
 * (in session [uuid]) at [timestamp], with the placement, ad type and load outcome of [payload].
 */
internal class ViewerEvent(
    val uuid: String?,
    val lifecycleId: String,
    val type: Type,
    val timestamp: Long,
    val payload: EventPayload,
) {
    /**
     * The ad events the viewer records, from creation through buffering, request matching,
     * impression and click to close and destruction.
     */
    enum class Type {
        Created, Loading, StartedBuffering, MatchedRequest, UnmatchedRequest, FailedRequest, AdReceivedFromBuffer,
        Impression, ImpressionError, Clicked, EarnedReward, Closed, Destroyed,
    }

    val placementId: String get() = payload.placementId
    val adType: AdType get() = payload.adType
    /**
     * Null whenever the payload carries no load result.
     */
    val loadResult: InternalLoadResult? get() = payload.loadResult

    /** This event alone as its placement's details; GetPlacementDetails joins those of one ad. */
    val placementDetails: PlacementDetails get() = PlacementDetails(placementId, uuid, lifecycleId, listOf(this))
}
