/*
 * Wraps a set of ad types as a TimeFilter variant, compared by value.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal data class AdTypes(val adTypes: Set<AdType>) : TimeFilter()
