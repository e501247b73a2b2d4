package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult

/**
 * Public facade for banner ads by placement id. Its calls (create, load, isReady, getView,
 * setAdSpace, add/removeListener) wait for the core Banner engine, which is not joined yet.
 */
class BannerAds internal constructor() {

    /** Banner events, keyed by placement id. */
    interface Listener {
        fun onLoaded(placementId: String, loadResult: LoadResult)
        fun onImpression(placementId: String, impressionData: ImpressionData)
        fun onClicked(placementId: String)
    }
}
