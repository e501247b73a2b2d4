/*
 * Orders elements by their sortKey, using compareValues.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component

import com.weldedor.android.xmediator.core.internal.SortKeyed

@Suppress("UNCHECKED_CAST")
internal class AdRepositoryMetricsSectionViewSortedByComparator<T> : Comparator<T> {
    /**
     * Each element must implement SortKeyed for the casts to succeed.
     */
    override fun compare(o1: T, o2: T): Int = compareValues(
        (o1 as SortKeyed).sortKey,
        (o2 as SortKeyed).sortKey,
    )
}
