/*
 * Relays banner events to a set of registered listeners, doing all of its work inside coroutines
 * launched on `mainContext`. Adding and removing listeners go through the same launch, so within
 * this class the set is touched only there. Those changes take effect after the call returns, not
 * inline. Each listener call is wrapped in `safeCall` under the BANNER-EXCEPTION category, so one
 * failing listener does not stop the rest.
 */
package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.internal.safeCall

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class BannerEventNotifier(
    private val mainContext: CoroutineContext = Dispatchers.Main
) : BannerAds.Listener {
    /**
     * A set, so adding the same listener twice keeps one entry, and it is notified once per event.
     */
    internal val listeners: MutableSet<BannerAds.Listener> = mutableSetOf()

    private val bannerException = Category("BANNER-EXCEPTION")

    /**
     * Lets `Category.BannerException` name this instance's category in the `safeCall` calls below.
     */
    internal val Category.Companion.BannerException: Category
        get() = bannerException

    fun addListener(listener: BannerAds.Listener){
        runOnMainThread {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: BannerAds.Listener){
        runOnMainThread {
            listeners.remove(listener)
        }
    }

    override fun onLoaded(placementId: String, loadResult: LoadResult) {
        runOnMainThread {
            listeners.forEach {
                safeCall(Category.BannerException) { it.onLoaded(placementId, loadResult) }
            }
        }
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) {
        runOnMainThread {
            listeners.forEach {
                safeCall(Category.BannerException) { it.onImpression(placementId, impressionData) }
            }
        }
    }

    override fun onClicked(placementId: String) {
        runOnMainThread {
            listeners.forEach {
                safeCall(Category.BannerException) { it.onClicked(placementId) }
            }
        }
    }

    private fun runOnMainThread(function: () -> Unit) {
        // Each call builds a new scope and launches on it, so the block runs later on
        // `mainContext`, using the arguments captured at the time of the call.
        CoroutineScope(mainContext).launch {
            function()
        }
    }
}
