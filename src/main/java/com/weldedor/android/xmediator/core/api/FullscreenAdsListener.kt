/*
 * Event callbacks shared by the app-open, interstitial and rewarded facades, each naming its
 * placement. The empty default bodies let an app override only the events it cares about.
 */
package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * The events every fullscreen facade tells its listeners, each with the placement it concerns;
 * every callback does nothing unless overridden.
 */
public interface FullscreenAdsListener {
    public fun onLoaded(placementId: String, loadResult: LoadResult) {}

    public fun onShowed(placementId: String) {}

    public fun onImpression(placementId: String, impressionData: ImpressionData) {}

    public fun onClicked(placementId: String) {}

    public fun onDismissed(placementId: String) {}

    /**
     * Tells the listener that a show did not happen, with the cause in showError.
     */
    public fun onFailedToShow(placementId: String, showError: ShowError) {}
}
