/*
 * Data holder grouping a list of per-rule configuration metrics entries.
 */
package com.weldedor.android.xmediator.core.internal

internal data class IAFConfigurationMetrics(
    val rules: ArrayList<IAFRuleConfigurationMetrics>,
)
