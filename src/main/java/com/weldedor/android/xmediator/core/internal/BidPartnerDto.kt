/*
 * Gson-mapped bid partner record whose private fields can be read only through toBidPartner, which
 * passes id, name and params on unchanged.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.initialization.entities.BidPartner
import com.google.gson.annotations.SerializedName

data class BidPartnerDto(
    @SerializedName("id")
    private val id: String,
    @SerializedName("name")
    private val name: String,
    @SerializedName("params")
    private val params: Map<String, Any>,
) {
    fun toBidPartner() = BidPartner(
        id,
        name,
        params
    )
}
