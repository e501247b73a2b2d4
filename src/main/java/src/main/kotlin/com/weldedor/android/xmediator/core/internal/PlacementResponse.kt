/*
 * A Gson-mapped placement record. The JSON keys id, type, name and group fill these fields.
 * toPlacementData copies them into an ABTest2.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class PlacementResponse(
    @SerializedName("id") private val placementId: Long,
    @SerializedName("type") private val type: String?,
    @SerializedName("name") private val name: String,
    @SerializedName("group") private val group: String,
) {
    /**
     * A null or missing type becomes "placement".
     */
    fun toPlacementData(): ABTest2 = ABTest2(placementId, type ?: "placement", name, group)
}
