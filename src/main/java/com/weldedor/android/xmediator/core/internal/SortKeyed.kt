/*
 * The key may be null, and Comparable<*> leaves its compared type unchecked.
 */
package com.weldedor.android.xmediator.core.internal

/** An item with the key the inspector's metrics rows are sorted by (AdRepositoryMetricsSectionViewSortedByComparator). */
internal interface SortKeyed {
    val sortKey: Comparable<*>?
}
