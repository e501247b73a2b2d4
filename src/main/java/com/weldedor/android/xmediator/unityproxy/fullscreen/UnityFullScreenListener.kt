package com.weldedor.android.xmediator.unityproxy.fullscreen

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto

/**
 * Callbacks delivered to Unity for full-screen ads; onLoaded and onClicked default to no-ops, and
 * the others must be implemented.
 */
interface UnityFullScreenListener {

    /**
     * Ad failed to show
     *
     * @param placementId the placement unit identifier
     * @param showError the show error information
     */
    fun onFailedToShow(placementId: String, showError: ShowErrorDto)

    /**
     * Ad dismissed full screen content
     *
     * @param placementId the placement unit identifier
     */
    fun onDismissed(placementId: String)

    /**
     * Ad loaded.
     *
     * @param placementId the placement unit identifier
     * @param loadResult the load result information
     */
    fun onLoaded(placementId: String, loadResult: LoadResultDto) {}

    /**
     * Ad showed full screen content
     *
     * @param placementId the placement unit identifier
     */
    fun onShowed(placementId: String)

    /**
     * Ad was clicked
     *
     * @param placementId the placement unit identifier
     */
    fun onClicked(placementId: String) {}

    /**
     * Ad impression data
     *
     * @param placementId the placement unit identifier
     * @param impressionData the impression data information
     */
    fun onImpression(placementId: String, impressionData: ImpressionDataDto)
}
