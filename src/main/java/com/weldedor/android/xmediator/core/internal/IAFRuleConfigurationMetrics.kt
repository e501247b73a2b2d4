/*
 * Data holder for one rule: a sequence, a minimum value ratio, and a flag.
 */
package com.weldedor.android.xmediator.core.internal

internal data class IAFRuleConfigurationMetrics(
    val sequence: ArrayList<Any>,
    val minValueRatio: Float,
    val requireTargetValue: Boolean,
)
