/*
 * Gson-filled matching rule with optional lists of ad types, ad spaces and skus; any of the lists
 * may stay null.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class MatcherRule {
    @SerializedName("ad_types") var adTypes: List<String>? = null

    @SerializedName("ad_spaces") var adSpaces: List<String>? = null

    @SerializedName("skus") var skus: List<String>? = null
}
