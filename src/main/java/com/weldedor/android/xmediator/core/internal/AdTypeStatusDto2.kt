/*
 * Gson-mapped counter stored under JSON key "co"; toString labels it AdTypeStatusDto.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class AdTypeStatusDto2(
    @SerializedName("co") val counter: Int
) {
    override fun toString(): String = "AdTypeStatusDto(counter=$counter)"
}
