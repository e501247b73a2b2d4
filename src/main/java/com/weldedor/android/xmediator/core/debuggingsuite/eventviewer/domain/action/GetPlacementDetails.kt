/*
 * Regroups a placement's stored details by lifecycle id so that each ad becomes one entry. It
 * reverses both the order of the ads and each ad's events, and attaches the placement name.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EnrichedPlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.PlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The history of [execute]'s placement: one details entry per ad (lifecycle), newest ad and event first. */
internal class GetPlacementDetails(
    private val repository: EventViewerRepository,
    private val placementRepository: PlacementRepository,
) {
    /**
     * groupBy keeps keys in the order first seen, so reversing the values puts the ad seen last
     * first. For example, details for lifecycles A, B, A become [B, A], and A's events are merged
     * from both of its details.
     */
    fun execute(placementId: String): Flow<List<EnrichedPlacementDetails>> =
        repository.getPlacementDetails(placementId).map { details ->
            details.groupBy { it.lifecycleId }.values.reversed().map { ad ->
                val events = ad.flatMap { it.events }.reversed()
                // After the reversal, events.first() is the ad's newest event and supplies the
                // entry's uuid and lifecycle id. This relies on each ad having at least one event,
                // because first() throws on an empty list.
                EnrichedPlacementDetails(
                    PlacementDetails(placementId, events.first().uuid, events.first().lifecycleId, events),
                    placementRepository.get(placementId)?.name,
                )
            }
        }
}
