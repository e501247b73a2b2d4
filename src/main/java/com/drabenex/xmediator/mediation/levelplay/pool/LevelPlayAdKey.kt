/*
 * Identifies one pooled LevelPlay ad instance by its ad unit and bid floor.
 */
package com.drabenex.xmediator.mediation.levelplay.pool

internal data class LevelPlayAdKey(
    val adUnitId: String,
    val bidFloor: Double?
)
