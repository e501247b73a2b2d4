/*
 * Gson-mapped rule condition. The setters are private, so values come only from parsing, and
 * missing keys leave null or a threshold of 0.0.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class Condition2 {

    @SerializedName("type")
    private var type: String? = null

    @SerializedName("metric")
    var metric: RuleConfig3? = null
        private set

    @SerializedName("operator")
    var operator: String? = null
        private set

    @SerializedName("threshold")
    var threshold: Double = 0.0
        private set
}
