/*
 * Holds, as plain strings, what is listed as blocking a capping decision.
 */
package com.weldedor.android.xmediator.core.internal

data class CappingDecision(
    val blockedBy: List<String>
)
