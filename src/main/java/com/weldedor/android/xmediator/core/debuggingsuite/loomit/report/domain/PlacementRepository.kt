/*
 * Contract for storing a list of placements and looking one up by id, returning null when absent.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Placement

internal interface PlacementRepository  {
    fun save(placements: List<Placement>)
    fun get(id: String): Placement?
}
