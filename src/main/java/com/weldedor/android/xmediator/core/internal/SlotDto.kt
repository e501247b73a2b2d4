/*
 * Gson-mapped slot record. toBidSlot turns it into the domain BidSlot: the ad type string goes
 * through AdType.parse, each partner DTO is converted in order, and the bid type is matched to its
 * enum.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.gson.annotations.SerializedName

data class SlotDto(
    @SerializedName("bid_id") internal val bidID: String,
    @SerializedName("instance_id") internal val instanceId: String?,
    @SerializedName("ad_type") internal val adType: String,
    @SerializedName("bid_type") internal val bidType: String?,
    @SerializedName("partners") internal val bidPartners: List<BidPartnerDto>?,
) {
    internal fun toBidSlot(): BidSlot =
        BidSlot(
            adType = AdType.parse(adType),
            bidID = bidID,
            bidType =
                bidType?.let {
                    // A null bid_type stays null. A value that matches neither the MRAID nor the
                    // VAST wire value throws IllegalStateException. For example, "banner" would
                    // throw, so that slot cannot be converted at all.
                    when (bidType) {
                        BidType.MRAID.value -> BidType.MRAID
                        BidType.VAST.value -> BidType.VAST
                        else -> throw IllegalStateException("Unknown BidType: $bidType")
                    }
                },
            bidPartners = bidPartners?.map { it.toBidPartner() },
            instanceId = instanceId,
        )
}
