/*
 * Fans out native ad events to every registered listener by running each dispatch as a coroutine
 * on one context, the Android main dispatcher unless another is passed. Adding and removing
 * listeners go through the same scope, so the listener set is read and changed only inside those
 * coroutines. Every call returns at once, and its work runs later on that context.
 */
package com.weldedor.android.xmediator.core.nativeads

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.NativeAds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * The context given here decides which thread both listener callbacks and changes to the set run
 * on.
 */
class NativeEventNotifier internal constructor(mainContext: CoroutineContext = Dispatchers.Main) : NativeAds.Listener {
    private val scope = CoroutineScope(mainContext)
    /**
     * A set, so adding the same listener twice has no effect and it gets each event once.
     */
    private val listeners = mutableSetOf<NativeAds.Listener>()

    override fun onClicked(placementId: String) {
        runOnMainThread {
            for (listener in listeners) {
                listener.onClicked(placementId)
            }
        }
    }

    override fun onFailedToShow(placementId: String, showError: ShowError) {
        runOnMainThread {
            for (listener in listeners) {
                listener.onFailedToShow(placementId, showError)
            }
        }
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) {
        runOnMainThread {
            for (listener in listeners) {
                listener.onImpression(placementId, impressionData)
            }
        }
    }

    override fun onLoaded(placementId: String, loadResult: LoadResult) {
        runOnMainThread {
            for (listener in listeners) {
                listener.onLoaded(placementId, loadResult)
            }
        }
    }

    override fun onShowed(placementId: String) {
        runOnMainThread {
            for (listener in listeners) {
                listener.onShowed(placementId)
            }
        }
    }

    /**
     * Registration is queued like an event, so the new listener only sees dispatches that run
     * after this coroutine has run.
     */
    fun addListener(listener: NativeAds.Listener) {
        runOnMainThread {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: NativeAds.Listener) {
        runOnMainThread {
            listeners.remove(listener)
        }
    }

    /**
     * The block is launched rather than run inline, so callers never wait on listeners, even when
     * already on the main thread.
     */
    private fun runOnMainThread(block: () -> Unit) {
        scope.launch {
            block()
        }
    }
}
