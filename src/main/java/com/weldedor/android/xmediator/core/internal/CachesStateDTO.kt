/*
 * Gson-mapped pair of optional cache states, read from and written to the short keys sbic and ar,
 * and compared by value.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class CachesStateDTO(
    @SerializedName("sbic")
    private val instanceCaching: CacheState2?,
    @SerializedName("ar")
    private val adRepository: CacheState2?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CachesStateDTO) return false

        if (instanceCaching != other.instanceCaching) return false
        if (adRepository != other.adRepository) return false

        return true
    }

    /**
     * Mirrors equals: a null state hashes as 0, so two DTOs with both states null are equal and
     * both hash to 0.
     */
    override fun hashCode(): Int {
        var result = instanceCaching?.hashCode() ?: 0
        result = 31 * result + (adRepository?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CachesStateDTO(instanceCaching=$instanceCaching, adRepository=$adRepository)"
    }
}
