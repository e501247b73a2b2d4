package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class CacheReportConfigDto(
    @field:SerializedName("ph")
    private var phases: List<String>,
    @field:SerializedName("ms")
    private var maxSize: Int?,
    @field:SerializedName("mps")
    private var maxPartnerSize: Int?,
    @field:SerializedName("pa")
    private var partnerFilter: List<String>?,
) {
    fun toDomain(): CacheReportConfig = CacheReportConfig(phases, maxSize, maxPartnerSize, partnerFilter)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CacheReportConfigDto) return false
        if (phases != other.phases) return false
        if (maxSize != other.maxSize) return false
        if (maxPartnerSize != other.maxPartnerSize) return false
        if (partnerFilter != other.partnerFilter) return false
        return true
    }

    /**
     * Each null field adds 0. Each step multiplies the running result by 31 before adding the next
     * field's hash, in the same order that equals checks the fields.
     */
    override fun hashCode(): Int {
        var result = phases.hashCode()
        result = 31 * result + (maxSize?.hashCode() ?: 0)
        result = 31 * result + (maxPartnerSize?.hashCode() ?: 0)
        result = 31 * result + (partnerFilter?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "CacheReportConfigDTO(phases=$phases, maxSize=$maxSize, maxPartnerSize=$maxPartnerSize, partnerFilter=$partnerFilter)"
}
