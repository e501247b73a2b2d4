package com.drabenex.xmediator.core.api.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * @property adNetwork Represents the name of the mediation partner used to access the ad.
 * @property mediation Represents the name of the company that mediates the ad.
 */
public class ImpressionData internal constructor(
    /**
     * Effective Cost per Mille. Revenue estimation per thousand impressions.
     */
    public val ecpm: Float,
    /**
     * Estimated revenue.
     */
    public val revenue: Float,
    /**
     * Mediation name.
     */
    public val mediation: String,
    /**
     * Ad network name.
     */
    public val adNetwork: String,
    /**
     * Network name.
     */
    @Deprecated(
        "This field is deprecated and will be removed in a future release. Please use adNetwork instead.",
        ReplaceWith("adNetwork")
    )
    public val networkName: String,
    /**
     * Sub Network Network name.
     */
    public val subNetworkName: String?,
    /**
     * Identifier of the ad entity that served the ad.
     */
    public val creativeId: String?,
    /**
     * The name of the ad space within the app where the ad is displayed.
     */
    public val adSpace: String?,
    /**
     * Identifier of the content entity associated with the ad.
     */
    public val placementId: String,
    public val waterfallResult: LoadResult,
    public val id: String,
    public val adType: String,
) {

    internal companion object {

        fun from(
            id: String,
            loadResult: LoadResult,
            placementId: String,
            adSpace: String?,
            adType: AdType
        ): ImpressionData? {
            // Only a successful load produces impression data; any other result returns null, so
            // callers must handle a missing impression.
            return loadResult.successResultOrNull()?.let {
                // Revenue is the per-mille price divided by 1000, the estimate for a single
                // impression: an ecpm of 2.5 gives a revenue of 0.0025.
                ImpressionData(
                    ecpm = it.ecpm,
                    revenue = it.ecpm / 1_000,
                    networkName = it.networkName,
                    subNetworkName= it.subNetworkName,
                    mediation = it.mediation,
                    adNetwork = it.adNetwork,
                    creativeId = it.creativeId,
                    waterfallResult = loadResult,
                    id = id,
                    adType = adType.toPublicString(),
                    placementId = placementId,
                    adSpace = adSpace,
                )
            }
        }

        /**
         * The public ad type string is the long name upper-cased with spaces turned into
         * underscores, so a long name of "Rewarded Video" becomes "REWARDED_VIDEO".
         */
        internal fun AdType.toPublicString(): String =
            longName.uppercase().replace(" ", "_")
    }

    /**
     * The deprecated networkName is still printed, so log output keeps the same fields while
     * callers move to adNetwork.
     */
    override fun toString(): String =
        "ImpressionData(ecpm=$ecpm, revenue=$revenue, adNetwork=$adNetwork, " +
            "mediation=$mediation, networkName=$networkName, subNetworkName=$subNetworkName, id=$id, " +
            "creativeId=$creativeId, placementId=$placementId, adSpace=$adSpace, adType=$adType" +
            ", waterfallResult=$waterfallResult" +
            " )"
}
