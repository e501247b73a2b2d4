/*
 * Identifies a placement by its id and name.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

data class Placement(
    val id: String,
    val name: String
)
