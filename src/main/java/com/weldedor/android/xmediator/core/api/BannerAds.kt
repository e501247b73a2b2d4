/*
 * Keeps one banner wrapper per placement id in a concurrent map. create builds a wrapper through
 * the factory, and load, isReady, getView and setAdSpace look it up. For a placement never
 * created, those calls do nothing or answer false or null, so create must come first. Listeners go
 * to the shared banner event notifier.
 */
package com.weldedor.android.xmediator.core.api

import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.banner.BannerEventNotifier
import com.weldedor.android.xmediator.core.banner.BannerWrapper
import com.weldedor.android.xmediator.core.banner.BannerWrapperFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * Public facade for banner ads by placement id: [create] makes a placement's banner, [load] fills
 * it (it refreshes on its own from then on), [getView] gives the view to add to the app's layout,
 * and every event reaches the listeners added here.
 */
class BannerAds internal constructor(
    private val eventNotifier: BannerEventNotifier,
    private val wrapperFactory: BannerWrapperFactory,
) {

    /** Banner events, keyed by placement id. */
    interface Listener {
        fun onLoaded(placementId: String, loadResult: LoadResult)
        fun onImpression(placementId: String, impressionData: ImpressionData)
        fun onClicked(placementId: String)
    }

    private val banners = ConcurrentHashMap<String, BannerWrapper>()

    fun addListener(listener: Listener) {
        eventNotifier.addListener(listener)
    }

    fun removeListener(listener: Listener) {
        eventNotifier.removeListener(listener)
    }

    /** Makes the banner of [placementId]; creating a placement again replaces its banner. */
    fun create(placementId: String, size: Banner.Size) {
        // Replacing only swaps the map entry, and no method is called on the old wrapper.
        banners[placementId] = wrapperFactory.create(placementId, size)
    }

    fun load(placementId: String) {
        // A placement with no banner skips the load with a logged warning instead of throwing.
        banners[placementId]?.load()
            ?: XMediatorLogger.warning(Category.banner) { "Banner $placementId not created, skipping load" }
    }

    /**
     * Comparing with true turns a missing banner into false.
     */
    fun isReady(placementId: String): Boolean = banners[placementId]?.isReady() == true

    /**
     * Null until the placement is created. The app places this view in its own layout.
     */
    fun getView(placementId: String): View? = banners[placementId]?.getView()

    fun setAdSpace(placementId: String, adSpace: String?) {
        // Silently ignored for a placement that was never created.
        banners[placementId]?.setAdSpace(adSpace)
    }
}
