/*
 * Each facade owns one notifier and shares it with its wrapper factory, so wrappers can call the
 * event methods from any thread. Each call is queued as a coroutine on the main context. The type
 * parameter fixes which listener interface receives the events. The reward event, which only
 * rewarded listeners have, is added as an extension limited to that listener type.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.FullscreenAdsListener
import com.weldedor.android.xmediator.core.api.RewardedAds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Fans one facade's fullscreen events out to every listener added to it. Events and listener
 * changes all run, in call order, through one scope on the main thread, so the set is only
 * touched there and a listener added after an event is queued does not receive it.
 */
internal class FullscreenEventNotifier<L : FullscreenAdsListener>(
    mainContext: CoroutineContext = Dispatchers.Main
) {
    private val scope = CoroutineScope(mainContext)
    /**
     * A set, so a listener added twice still receives each event once.
     */
    private val listeners = mutableSetOf<L>()

    fun addListener(listener: L) = runOnMainThread { listeners.add(listener) }

    fun onLoaded(placementId: String, loadResult: LoadResult) = forEach { it.onLoaded(placementId, loadResult) }

    fun onShowed(placementId: String) = forEach { it.onShowed(placementId) }

    fun onImpression(placementId: String, impressionData: ImpressionData) =
        forEach { it.onImpression(placementId, impressionData) }

    fun onClicked(placementId: String) = forEach { it.onClicked(placementId) }

    fun onDismissed(placementId: String) = forEach { it.onDismissed(placementId) }

    fun onFailedToShow(placementId: String, showError: ShowError) =
        forEach { it.onFailedToShow(placementId, showError) }

    /**
     * Public so the extension below can send an event that this class has no method for.
     */
    fun forEach(event: (L) -> Unit) = runOnMainThread { listeners.forEach(event) }

    private fun runOnMainThread(block: () -> Unit) {
        // With Dispatchers.Main as the context, launch dispatches even when called on the main
        // thread, so events are delivered only after the caller returns.
        scope.launch { block() }
    }
}

/**
 * Defined only for the rewarded listener type, so the compiler rejects reward events on other
 * facades' notifiers.
 */
internal fun FullscreenEventNotifier<RewardedAds.Listener>.onEarnedReward(placementId: String) =
    forEach { it.onEarnedReward(placementId) }
