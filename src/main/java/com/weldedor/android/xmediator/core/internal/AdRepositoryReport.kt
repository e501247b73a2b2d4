/*
 * Holds cache status counts by key, in insertion order.
 */
package com.weldedor.android.xmediator.core.internal

internal data class AdRepositoryReport(val cacheStatus: LinkedHashMap<String, CountValue>)
