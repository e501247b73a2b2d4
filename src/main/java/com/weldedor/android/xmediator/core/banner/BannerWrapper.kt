/*
 * Wraps a Banner for one placement and forwards its callbacks. The listener set in init sends
 * load, click and impression events to the shared BannerEventNotifier, tagged with placementId.
 * The other methods delegate straight to the banner.
 */
package com.weldedor.android.xmediator.core.banner

import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult

internal class BannerWrapper(
    private val eventNotifier: BannerEventNotifier,
    private val placementId: String,
    private val banner: Banner,
) {
    /**
     * Holds the result of the latest successful load. It stays null until the first onLoaded, and
     * a failed load leaves it unchanged.
     */
    var loadResult: LoadResult? = null
        private set

    init {
        val listener = object : Banner.Listener {
            override fun onLoaded(loadResult: LoadResult) {
                // Set before notifying, so loadResult is already current while the notifier
                // handles the event.
                this@BannerWrapper.loadResult = loadResult
                eventNotifier.onLoaded(placementId, loadResult)
            }

            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
                // unused
            }

            override fun onClicked() {
                eventNotifier.onClicked(placementId)
            }

            override fun onImpression(impressionData: ImpressionData) {
                eventNotifier.onImpression(placementId, impressionData)
            }
        }
        // Registered in init, so callbacks reach the notifier from construction on, before any
        // load() call.
        banner.setListener(listener)
    }

    fun getAdSpace(): String? = banner.adSpace

    fun setAdSpace(adSpace: String?) {
        banner.adSpace = adSpace
    }

    fun getView(): View = banner.view

    fun load() = banner.performLoad()

    fun isReady(): Boolean = banner.isReady
}
