/*
 * Holds optional sets of ad types and ad space names. Either set may be null.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

data class RuleTarget(
    @JvmField val adTypes: Set<AdType>?,
    @JvmField val adSpaces: Set<String>?
)
