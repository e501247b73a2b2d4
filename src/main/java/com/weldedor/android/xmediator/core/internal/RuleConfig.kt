/*
 * Gson model of a rule with its id, conditions and ad filter target; fields stay null when absent.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class RuleConfig {
    @SerializedName("rule_id")
    val id: String? = null

    @SerializedName("conditions")
    val conditions: List<Condition2>? = null

    @SerializedName("target")
    val target: AdFilterConfig? = null
}
