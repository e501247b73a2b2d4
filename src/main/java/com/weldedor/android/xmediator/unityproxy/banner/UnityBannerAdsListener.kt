package com.weldedor.android.xmediator.unityproxy.banner

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto

/**
 * Callbacks for banner events forwarded to Unity; every method has an empty default body, so
 * implementers override only what they need, and nothing happens for the rest.
 */
interface UnityBannerAdsListener {
    /**
     * Called when the ad loading process finishes.
     *
     * @param placementId The unique identifier for the ad placement.
     * @param loadResult The result of the ad loading attempt, encapsulated in a [LoadResultDto].
     */
    fun onLoaded(placementId: String, loadResult: LoadResultDto) { }

    /**
     * Called when the ad is clicked.
     *
     * @param placementId The unique identifier for the ad placement.
     */
    fun onClicked(placementId: String) { }

    /**
     * Called when an impression is produced by an ad.
     *
     * @param placementId The unique identifier for the ad placement.
     * @param impressionData The data related to the ad impression, encapsulated in an [ImpressionDataDto].
     */
    fun onImpression(placementId: String, impressionData: ImpressionDataDto) { }

}
