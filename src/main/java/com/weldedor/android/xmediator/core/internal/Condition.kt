/*
 * Pairs a Metric with a NumberCondition and compares by both; @JvmField exposes them to Java as
 * plain fields without getters.
 */
package com.weldedor.android.xmediator.core.internal

internal class Condition(@JvmField val metric: Metric, @JvmField val predicate: NumberCondition) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Condition) return false

        if (metric != other.metric) return false
        if (predicate != other.predicate) return false

        return true
    }

    /**
     * Consistent with equals: it is built from the same two fields, and neither can be null.
     */
    override fun hashCode(): Int {
        var result = metric.hashCode()
        result = 31 * result + predicate.hashCode()
        return result
    }

    override fun toString(): String {
        return "Condition(metric=$metric, predicate=$predicate)"
    }
}
