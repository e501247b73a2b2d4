package com.weldedor.android.xmediator.core.internal

/**
 * Names of whatever blocked the decision; empty means nothing blocked.
 */
data class Decision(
    val blockedBy: List<String>
)
