/*
 * Fills one ad's placement in a CacheManager queue when invoked. Before the queue starts, the ad
 * id is only added to pendingFills. Once started, the placement is updated as needed and the whole
 * queue is refilled.
 */
package com.weldedor.android.xmediator.core.internal

internal class QueueFillAdLambda(
    private val queue: CacheManager,
    private val adId: String
) {

    suspend operator fun invoke() {
        if (!queue.started.get()) {
            queue.tag.logInfo { "queue fill ad $adId until start" }
            queue.pendingFills.add(adId)
            return
        }

        queue.tag.logInfo { "fill ad $adId" }

        // Promote a lazy placement to idle with high priority before the refill.
        queue.state.placements[adId]?.let { placement ->
            if (placement.status == PlacementState.LAZY) {
                queue.state.placements[placement.id] = placement.copy(
                    priority = PlacementPriority.HIGH,
                    time = queue.state.clock.now(),
                    status = PlacementState.IDLE
                )
            }
        }

        queue.refill()
    }
}
