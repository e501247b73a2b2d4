/*
 * Flattens core impression data into a DTO of plain fields. The waterfall result is converted
 * through its own DTO, and only the core-to-DTO direction exists here.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ImpressionData

class ImpressionDataDto(
    val ecpm: Float,
    val revenue: Float,
    val networkName: String,
    val placementId: String,
    val waterfallResult: LoadResultDto,
    val subNetworkName: String?,
    val mediation: String,
    val adNetwork: String,
    val creativeId: String?,
    val adSpace: String?,
    val id: String,
    val adType: String,
) {
    companion object {
        /**
         * Copies each field one to one; only waterfallResult is converted, via LoadResultDto.from,
         * and the nullable fields stay null when the source is null.
         */
        fun from(impressionData: ImpressionData): ImpressionDataDto =
            ImpressionDataDto(
                ecpm = impressionData.ecpm,
                revenue = impressionData.revenue,
                networkName = impressionData.networkName,
                placementId = impressionData.placementId,
                waterfallResult = LoadResultDto.from(impressionData.waterfallResult),
                subNetworkName = impressionData.subNetworkName,
                mediation = impressionData.mediation,
                adNetwork = impressionData.adNetwork,
                creativeId = impressionData.creativeId,
                adSpace = impressionData.adSpace,
                id = impressionData.id,
                adType = impressionData.adType,
            )
    }
}
