/*
 * Holds optional lists of ad types and ad spaces, read by Gson from named JSON keys.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class AdFilterConfig {
    @SerializedName("ad_types")
    val adTypes: List<String>? = null

    @SerializedName("ad_spaces")
    val adSpaces: List<String>? = null
}
