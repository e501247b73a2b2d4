/*
 * Data class that carries a set of ad space names as one kind of TimeFilter.
 */
package com.weldedor.android.xmediator.core.internal

internal data class AdSpaces(
    val adSpaces: Set<String>
) : TimeFilter()
