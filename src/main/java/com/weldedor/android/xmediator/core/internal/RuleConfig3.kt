/*
 * A Gson-mapped rule entry; name, window and matcher stay null when their keys are absent.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class RuleConfig3 {
    @SerializedName("name")
    val name: String? = null;
    @SerializedName("window")
    val window: TimespanValue? = null;
    @SerializedName("matcher")
    val matcher: MatcherRule? = null;
}
