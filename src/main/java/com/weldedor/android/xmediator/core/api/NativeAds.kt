package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * Public facade for native ads by placement id. Its calls (load, show, add/removeListener) wait
 * for the core Native engine, which is not joined yet.
 */
class NativeAds internal constructor() {

    /** Native ad events, keyed by placement id. */
    interface Listener {
        fun onLoaded(placementId: String, loadResult: LoadResult)
        fun onShowed(placementId: String)
        fun onImpression(placementId: String, impressionData: ImpressionData)
        fun onClicked(placementId: String)
        fun onFailedToShow(placementId: String, showError: ShowError)
    }
}
