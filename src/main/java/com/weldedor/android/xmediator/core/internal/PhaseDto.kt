/*
 * Gson-mapped phase with one name field, convertible to the NextPhase entity.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class PhaseDto(
    @SerializedName("name") val name: String,
) {
    fun toPhaseEntity(): NextPhase =
        NextPhase(name = name)
}
