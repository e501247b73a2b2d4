/*
 * Keeps one native wrapper per placement id, made by the factory the first time load or show names
 * that placement. Both calls then delegate to the wrapper. isReady only looks up the map, so it
 * answers false for a placement never used. Listeners go to the shared native event notifier.
 */
package com.weldedor.android.xmediator.core.api

import android.view.ViewGroup
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration
import com.weldedor.android.xmediator.core.nativeads.NativeEventNotifier
import com.weldedor.android.xmediator.core.nativeads.NativeWrapper
import com.weldedor.android.xmediator.core.nativeads.NativeWrapperFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * Public facade for native ads by placement id: [load] loads a placement's native ad (retrying
 * failed loads, refreshing a shown ad on its own), [show] renders it into the app's layout, and
 * every event reaches the listeners added here.
 */
class NativeAds internal constructor(
    private val eventNotifier: NativeEventNotifier,
    private val wrapperFactory: NativeWrapperFactory,
) {

    /** Native ad events, keyed by placement id. */
    interface Listener {
        fun onLoaded(placementId: String, loadResult: LoadResult)
        fun onShowed(placementId: String)
        fun onImpression(placementId: String, impressionData: ImpressionData)
        fun onClicked(placementId: String)
        fun onFailedToShow(placementId: String, showError: ShowError)
    }

    private val wrappers = ConcurrentHashMap<String, NativeWrapper>()

    fun addListener(listener: Listener) {
        eventNotifier.addListener(listener)
    }

    fun removeListener(listener: Listener) {
        eventNotifier.removeListener(listener)
    }

    /**
     * Kotlin's getOrPut on a ConcurrentHashMap may run the factory more than once when two threads
     * race. Only one wrapper ends up stored.
     */
    private fun wrapper(placementId: String) = wrappers.getOrPut(placementId) { wrapperFactory.create(placementId) }

    fun load(placementId: String) {
        wrapper(placementId).load()
    }

    /**
     * Unlike load and show, this never creates a wrapper.
     */
    fun isReady(placementId: String): Boolean = wrappers[placementId]?.isReady == true

    /** Shows the placement's ad in [container] now, or once a load in progress succeeds. */
    fun show(placementId: String, container: ViewGroup, configuration: NativeRenderConfiguration, adSpace: String? = null) {
        // Calling show on a placement never loaded still creates its wrapper.
        wrapper(placementId).show(container, configuration, adSpace)
    }
}
