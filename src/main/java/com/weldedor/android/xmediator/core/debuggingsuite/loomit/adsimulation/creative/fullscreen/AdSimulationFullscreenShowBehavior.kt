/*
 * Simulates showing a fullscreen ad for debugging. show() either reports a configured present
 * error to the show listener at once, or waits for the open delay and starts the simulated
 * fullscreen activity on the main thread. In develop mode it then starts separate coroutines that
 * fire the impression, show, click, reward (rewarded ads only), dismiss and exception events, each
 * after its own delay. Any event whose delay is null is skipped. Listeners are fetched through
 * provider lambdas at the moment each event fires, and destroy() cancels every pending event and
 * drops those providers.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.fullscreen

import android.content.Context
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.AdSimulationLoadParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AdSimulationFullscreenShowBehavior(
    private val loadParams: AdSimulationLoadParams,
    applicationContext: Context,
    getShowListener: () -> AdapterShowListener?,
    getRewardListener: () -> RewardListener?,
    private val adType: AdType,
) {
    private val context = applicationContext
    /**
     * Stored as nullable providers so destroy() can release them; each event calls the provider
     * again rather than keeping a listener.
     */
    private var showListener: (() -> AdapterShowListener?)? = getShowListener
    private var rewardListener: (() -> RewardListener?)? = getRewardListener
    private val openTime = loadParams.openTime
    private val showTime = loadParams.showTime
    private val impressionTime = loadParams.impressionTime
    private val clickTime = loadParams.clickTime
    private val closeTime = loadParams.closeTime
    private val rewardTime = loadParams.rewardTime
    private val exceptionTime = loadParams.exceptionTime
    private val presentErrorCode = loadParams.presentErrorCode
    private val presentErrorName = loadParams.presentErrorName
    private val developMode = loadParams.developMode

    /**
     * This scope uses a plain Job, not a supervisor, so one failing child cancels the whole show
     * sequence.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Set when the activity is opened; closeSimulated uses it to finish that same activity.
     */
    var sessionId: String? = null

    fun destroy() {
        scope.cancel()
        showListener = null
        rewardListener = null
    }

    fun show() {
        val presentErrorFormat = loadParams.presentErrorAdFormat
        // A configured present error applies to every ad type unless a comma-separated format list restricts it.
        val shouldFail =
                if (presentErrorCode != null || !presentErrorName.isNullOrBlank()) {
                    if (presentErrorFormat.isNullOrBlank()) {
                        true
                    } else {
                        // Example: "Banner, Rewarded" becomes ["banner", "rewarded"], so only ad
                        // types whose lowercased value is one of those fail.
                        val allowedTypes =
                                presentErrorFormat.split(",").map { it.trim().lowercase() }
                        allowedTypes.contains(adType.value.lowercase())
                    }
                } else {
                    false
                }

        if (shouldFail) {
            showListener?.invoke()?.onFailedToShow(
                    AdapterShowError.ShowFailed(presentErrorCode, presentErrorName),
            )
        } else {
            scope.launch {
                // A null open time opens the activity without waiting.
                delay(openTime ?: 0)
                openActivity()
                if (developMode) {
                    // All children start together after the activity opens, so each delay is
                    // measured from the open and not from the previous event. Events fire in the
                    // order of their delays.
                    launch { impressionSimulated() }
                    launch { showSimulated() }
                    launch { clickSimulated() }
                    if (adType == AdType.REWARDED) {
                        launch { rewardSimulated() }
                    }
                    launch { closeSimulated() }
                    launch { exceptionSimulated() }
                }
            }
        }
    }

    private fun openActivity() {
        val listener = showListener?.invoke()
        // Only rewarded ads hand a reward listener to the activity.
        val rewardListener = if (adType == AdType.REWARDED) this.rewardListener?.invoke() else null
        val adId = adType.longName
        val intent =
                AdSimulationFullscreenActivity.newAdSimulationFullscreenActivity(
                        context,
                        loadParams,
                        listener,
                        adId,
                        rewardListener,
                )
        // Read from the intent before starting it, so the id is known even before the activity
        // exists.
        sessionId = intent.getStringExtra("com.weldedor.extra.SESSION_ID")
        context.startActivity(intent)
    }

    private suspend fun impressionSimulated() {
        val time = impressionTime ?: return
        delay(time)
        showListener?.invoke()?.onNetworkImpression()
    }

    private suspend fun showSimulated() {
        val time = showTime ?: return
        delay(time)
        showListener?.invoke()?.onShowed()
    }

    private suspend fun clickSimulated() {
        val time = clickTime ?: return
        delay(time)
        showListener?.invoke()?.onClicked()
    }

    private suspend fun closeSimulated() {
        val time = closeTime ?: return
        delay(time)
        showListener?.invoke()?.onDismissed()
        // If no session id was captured, the activity is left open after the dismiss callback.
        sessionId?.let { AdSimulationFullscreenActivity.finishActivity(it) }
    }

    private suspend fun rewardSimulated() {
        val time = rewardTime ?: return
        delay(time)
        rewardListener?.invoke()?.onEarnReward()
    }

    private suspend fun exceptionSimulated() {
        val time = exceptionTime ?: return
        delay(time)
        // The exception fails the parent launch and cancels sibling events that are still pending,
        // then reaches the main thread's uncaught-exception handler.
        withContext(Dispatchers.Main) { throw Exception("Ad Simulation exception") }
    }
}
