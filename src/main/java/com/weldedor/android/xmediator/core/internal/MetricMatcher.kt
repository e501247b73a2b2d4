/*
 * Holds three optional sets of ad types, ad space names and skus; a null set is distinct from an
 * empty one.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal data class MetricMatcher(
    val adTypes: Set<AdType>?,
    val adSpaces: Set<String>?,
    val skus: Set<String>?
)
