package com.weldedor.android.xmediator.core.internal

/**
 * Both sets are nullable, and a null set does not compare equal to an empty set.
 */
data class RuleTarget(
    val adTypes: Set<AdType>?,
    val adSpaces: Set<AdSpace>?
)
