package com.weldedor.android.xmediator.core.internal

/**
 * A metric that capping rule conditions name by [key] (matched ignoring case). The catalogue
 * [allDefinitions] is empty until the capping metrics are defined, so a condition's metric is
 * unknown and its rule is dropped with a warning.
 */
abstract class MetricDefinitions(@JvmField val key: String) {
    companion object {
        @JvmField
        val allDefinitions: List<MetricDefinitions> = emptyList()
    }
}
