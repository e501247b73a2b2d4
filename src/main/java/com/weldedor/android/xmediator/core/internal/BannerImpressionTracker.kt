/*
 * Tracks whether a shown banner produces an impression and reports the outcome to a single
 * listener. start stores the listener and collects worker.view.beingShownFlow in worker.scope
 * through a ShownStateLambda, keeping the job on worker. notifyImpression reports
 * ImpressionSuccess, while stop reports TrackingEvents.missingImpression only when
 * worker.missingImpression is true. Both end in release, which cancels the job and drops the
 * listener, so any later call reports nothing.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class BannerImpressionTracker(
    scope: CoroutineScope,
    stateProvider: DelayStateProvider,
    private val tag: String
) : ImpressionTracker2 {

    private var impressionListener: ((ImpressionResult) -> Unit)? = null
    private val worker = TrackerController(this, scope, stateProvider)
    private var state = TrackerState.Created
    /**
     * Lets outside code set the state directly; once it is Finished, isActive is false.
     */
    internal val lifecycleListener = TrackerStateListener { state = it }
    override fun start(impressionEventsListener: (ImpressionResult) -> Unit) {
        logDebug(this::trackingStartMessage)
        impressionListener = impressionEventsListener
        // The job is stored so release can cancel the collection.
        worker.job = worker.view.beingShownFlow
            .onEach(ShownStateLambda(worker, worker.stateSource)::invoke)
            .launchIn(worker.scope)
    }

    override fun stop() {
        if (worker.missingImpression) {
            logDebug(this::missingImpressionMessage)
            impressionListener?.invoke(TrackingEvents.missingImpression)
        }
        release()
    }

    /**
     * Calling this before start reports nothing, since impressionListener is still null.
     */
    override fun notifyImpression() {
        logDebug(this::networkImpressionMessage)
        impressionListener?.invoke(ImpressionSuccess)
        release()
    }

    private fun release() {
        worker.job?.cancel()
        worker.job = null
        impressionListener = null
        // release sets state to Finished, so isActive is false after stop or
        // notifyImpression.
        state = TrackerState.Finished
    }

    override val isActive: Boolean get() = state != TrackerState.Finished

    private fun logDebug(function: () -> String) {
        XMediatorLogger.debug(Category.banner) { formatLog(function) }
    }

    /**
     * For tag "b1" and the start message, this gives "(b1) BannerNetworkBasedImpressionTracker:
     * start tracking ".
     */
    private fun formatLog(function: () -> String): String =
        "(" + tag + ") BannerNetworkBasedImpressionTracker: " + function()

    private fun missingImpressionMessage(): String {
        return "record missing impression error"
    }

    private fun networkImpressionMessage(): String {
        return "record network impression "
    }

    private fun trackingStartMessage(): String {
        return "start tracking "
    }
}
