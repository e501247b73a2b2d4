/*
 * Carries one app event as JSON via Gson: a name, optional properties and an optional custom flag.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class AppEventDto2(
    @SerializedName("name")
    private val customName: String,
    @SerializedName("properties")
    private val properties: Map<String, Any>?,
    @SerializedName("custom")
    private val custom: Boolean?,
) {
    /**
     * Printed as AppEventDto; customName is written under the JSON key "name".
     */
    override fun toString(): String =
        "AppEventDto(customName=$customName, properties=$properties, custom=$custom)"
}
