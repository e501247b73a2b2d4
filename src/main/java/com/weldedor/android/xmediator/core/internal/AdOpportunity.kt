package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Represents whether a potential ad opportunity is available and outlines the criteria that determine its readiness.
 *
 * @property type The type of ad associated with this opportunity.
 * @property adSpace The ad space of this opportunity, if any.
 * @property isReady Indicates if the ad is ready to be displayed.
 * @property isCapped Indicates if the ad is capped.
 * @property readyPlacements The placement IDs that are ready.
 * @property cappingRules Ad space rules currently active.
 */
data class AdOpportunity(
    @SerializedName("type")
    private val type: String,
    @SerializedName("ad_space")
    private val adSpace: String?,
    @SerializedName("is_ready")
    private val isReady: Boolean,
    @SerializedName("is_capped")
    private val isCapped: Boolean,
    @SerializedName("ready_placements")
    private val readyPlacements: Set<String>,
    @SerializedName("capping_rules")
    private val cappingRules: Set<String>
) : AbstractBase() {
    override fun toString(): String {
        return "AdOpportunity(type=$type, adSpace=$adSpace, isReady=$isReady, isCapped=$isCapped, " +
                "placementsReady=$readyPlacements, " +
                "activeRuleIds=$cappingRules" +
                ")"
    }
}
