/*
 * Keeps placements in a concurrent map keyed by id and merges each save into what is already
 * stored.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Placement
import java.util.concurrent.ConcurrentHashMap

/** Placement names by id, in memory; a later save replaces names with the same id. */
internal class InMemoryPlacementRepository : PlacementRepository {
    private val placements = ConcurrentHashMap<String, Placement>()

    override fun save(placements: List<Placement>) {
        // Ids missing from a later save stay stored. Within one list, a repeated id keeps its last
        // entry.
        placements.forEach { this.placements[it.id] = it }
    }

    override fun get(id: String): Placement? = placements[id]
}
