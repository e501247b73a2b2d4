/*
 * Either a number to compare or no value at all.
 */
package com.weldedor.android.xmediator.core.internal

/** A capping metric's value, as a metric source gives it and a rule condition tests it. */
internal sealed interface MetricsResult {
    /** Whether this value satisfies [predicate] (value `op` target). */
    fun matches(predicate: NumberCondition): Boolean
}

internal data class NumericMetricValue(val value: Double) : MetricsResult {
    /**
     * Long values become Double, which is exact up to 2^53; larger counts lose their low digits.
     */
    constructor(value: Long) : this(value.toDouble())

    /**
     * With a value of 3.0, LTE 3 holds but LT 3 does not.
     */
    override fun matches(predicate: NumberCondition): Boolean = when (predicate.op) {
        OperatorType.LT -> value < predicate.target
        OperatorType.GT -> value > predicate.target
        OperatorType.EQ -> value == predicate.target
        OperatorType.NEQ -> value != predicate.target
        OperatorType.LTE -> value <= predicate.target
        OperatorType.GTE -> value >= predicate.target
    }
}

/** No value could be had for the metric: no predicate holds. */
internal object NoMetricValue : MetricsResult {
    /**
     * This includes NEQ: a missing value is not taken as unequal to anything.
     */
    override fun matches(predicate: NumberCondition): Boolean = false
}
