/*
 * Carries the full result of one waterfall run for a placement as a Gson-mapped record. It holds
 * the ordered results, the winning instance and its position, extra and discarded bid instances,
 * event, stats and notify maps, show details, a lifecycle scope and an optional sequence rule.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class Waterfall3(
    @SerializedName("placement_id") private val placementId: String,
    @SerializedName("lifecycle_id") private val lifecycleId: String,
    @SerializedName("waterfall_id") private val waterfallId: String,
    @SerializedName("waterfall_result") private val waterfall: List<ShowInfoDto>?,
    @SerializedName("waterfall_position") private val waterfallPosition: Int?,
    @SerializedName("winning_instance") private val winningInstance: ShowInfoDto?,
    @SerializedName("instance_result_type") private val waterfallResultType: String,
    @SerializedName("extra_instances") private val extraInstances: List<ShowInfoDto>,
    @SerializedName("extra_instances_type") private val extraInstanceType: String,
    @SerializedName("discarded_bid_instances") private val discardedCachedInstances: List<DiscardedCachedInstanceDto>?,
    @SerializedName("waterfall_info") private val waterfallInfoDto: WaterfallInfo?,
    @SerializedName("custom_event_properties") private val customEventProperties: Map<String, Any>,
    @SerializedName("type") private val type: String,
    @SerializedName("stats") private val stats: Map<String, Any>,
    @SerializedName("notify_params") private val notifyParams: Map<String, Any?>,
    @SerializedName("show_details") private val showDetails: ShowDetailsDto?,
    @SerializedName("lcs") private val lifecycleScope: LifecycleScopeDTO,
    @SerializedName("opportunity_id") private val opportunityId: String?,
    @SerializedName("iaf") private val iafInfo: SequenceRule?,
) : AbstractBase() {
    // Prints every field by its property name rather than its JSON key, so the text shows
    // lifecycleScope, not lcs. The class name printed is Waterfall, not Waterfall3.
    override fun toString(): String =
        "Waterfall(placementId=$placementId, lifecycleId=$lifecycleId, waterfallId=$waterfallId, waterfall=$waterfall" +
            ", waterfallPosition=$waterfallPosition, winningInstance=$winningInstance, waterfallResultType=$waterfallResultType" +
            ", extraInstances=$extraInstances, extraInstanceType=$extraInstanceType, discardedCachedInstances=$discardedCachedInstances" +
            ", waterfallInfoDto=$waterfallInfoDto, customEventProperties=$customEventProperties, type=$type, stats=$stats" +
            ", notifyParams=$notifyParams, showDetails=$showDetails, lifecycleScope=$lifecycleScope, opportunityId=$opportunityId" +
            ", iafInfo=$iafInfo)"
}
