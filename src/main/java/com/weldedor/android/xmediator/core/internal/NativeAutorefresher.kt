/*
 * Keeps a native ad loading in the background and hands it to the listener when a refresh is due.
 * onAutorefreshConfig drives the flow. A Milliseconds config replaces any refresh timer with a new
 * one tied to the view's being-shown flow, then starts loading a fresh NativeAd. Default or
 * disabled configs stop the timer and load once only when autorefreshEnabled is set. When the
 * timer fires, refreshPending is set and presentPendingAd gives the ad to the listener if it is
 * ready. Load failures go through RetryBackoff, which calls requestNewAd to load a replacement,
 * while a success resets the backoff.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.DefaultRefreshTimerFactory
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.native_.NativeAd
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.toIdString
import java.util.Objects
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class NativeAutorefresher(
    private val adConfig: NativeAdParams,
    private val refreshTimerFactory: DefaultRefreshTimerFactory,
    private val backoff: RetryBackoff,
    private val logger: AdTypeLogger,
    private val autorefreshEnabled: Boolean,
) {
    /**
     * Invoked once per created timer to give that timer an id string.
     */
    private val uuidSource: UuidGenerator = ResultSink()
    private val dispatchers = DispatcherProvider()
    /**
     * The same handler serves the background scope and each timer's context, so failures in either
     * are handled alike.
     */
    private val exceptionHandler =
        NativeAutorefreshExceptionHandler(CoroutineExceptionHandler.Key, this)
    /**
     * SupervisorJob keeps one failed load or timer callback from cancelling the other launched
     * jobs.
     */
    private val scope =
        CoroutineScope(SupervisorJob() + dispatchers.backgroundContext.value + exceptionHandler)

    /**
     * When this is null, presentPendingAd still clears the pending flag and drops the ready ad.
     */
    var listener: NativeAutorefreshListener? = null

    /**
     * Holds the ad being loaded or already loaded. It is replaced on each config or retry and set
     * to null once presented.
     */
    var nativeAd: NativeAd? = null
    private var refreshTimer: TriggerTask? = null

    // Set when the refresh timer elapses; the next ready ad is then presented once.
    private var refreshPending = false

    fun onAutorefreshConfig(u: BaseRecord, ao: DelayStateProvider) {
        logger.log(Level.DEBUG) {
            autorefreshConfigMessage(u)
        }
        when (u) {
            is Milliseconds -> {
                // The old timer is stopped before it is replaced, so only one refresh timer stays
                // active.
                refreshTimer?.stop()
                // The timer runs on the main context under its own SupervisorJob, not as a child
                // of scope. The cast requires ao to be a ViewabilityFrameLayout and throws
                // ClassCastException otherwise.
                refreshTimer = refreshTimerFactory.create(
                    context = SupervisorJob().plus(dispatchers.mainContext.value).plus(exceptionHandler),
                    timerName = "Native-Autorefresh",
                    uuidGeneratorAdapter = toIdString(uuidSource.invoke()),
                    isBeingShownStateFlow = (ao as ViewabilityFrameLayout).beingShownFlow,
                ).apply {
                    // The timer callback only hops onto the background scope, where onTimerElapsed
                    // runs.
                    pendingAction = {
                        startAutorefreshTimer()
                    }
                    schedule(u.refresh)
                }
                // Every Milliseconds config starts a new load, even if the previous ad was already
                // ready.
                nativeAd = NativeAd(
                    uuid = Objects.requireNonNull(UUID.randomUUID().toString()),
                    adUnit = adConfig.adUnit,
                    placement = adConfig.placement,
                    customParams = adConfig.customParams,
                    creativeSolutionAvoidTimeMilliseconds = adConfig.creativeSolutionAvoidTimeMilliseconds,
                ).also {
                    scope.launch {
                        loadAd(it)
                    }
                }
            }

            // Both cases drop the timer entirely, so no further refreshes are signalled.
            DefaultCapability, AutorefreshDisabled -> {
                refreshTimer?.stop()
                refreshTimer = null
                if (autorefreshEnabled) {
                    logger.log(Level.DEBUG) {
                        autoloadMessage()
                    }
                    nativeAd = NativeAd(
                        uuid = Objects.requireNonNull(UUID.randomUUID().toString()),
                        adUnit = adConfig.adUnit,
                        placement = adConfig.placement,
                        customParams = adConfig.customParams,
                        creativeSolutionAvoidTimeMilliseconds = adConfig.creativeSolutionAvoidTimeMilliseconds,
                    ).also {
                        scope.launch {
                            loadAd(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Passed to the backoff as the retry action; each retry replaces nativeAd with a new ad and
     * loads it.
     */
    private fun requestNewAd() {
        nativeAd = NativeAd(
            uuid = Objects.requireNonNull(UUID.randomUUID().toString()),
            adUnit = adConfig.adUnit,
            placement = adConfig.placement,
            customParams = adConfig.customParams,
            creativeSolutionAvoidTimeMilliseconds = adConfig.creativeSolutionAvoidTimeMilliseconds,
        ).also {
            scope.launch {
                loadAd(it)
            }
        }
    }

    private fun startAutorefreshTimer() {
        scope.launch {
            onTimerElapsed()
        }
    }

    /**
     * The ad is presented only when a refresh is pending, an ad exists and it reports ready. If
     * the timer fired while the ad was still loading, a later call presents it once it is ready.
     */
    suspend fun presentPendingAd() {
        val k = nativeAd
        if (refreshPending && k != null && k.isReady()) {
            logger.log(Level.INFO) {
                refreshingMessage()
            }
            // Both the flag and the ad are cleared before the listener is called, so the same ad
            // is presented at most once per timer firing.
            refreshPending = false
            nativeAd = null
            listener?.shouldPresentAd(k)
        }
    }

    private suspend fun loadAd(ad: NativeAd) {
        logger.log(Level.DEBUG) {
            loadingMessage(ad)
        }
        when (val r = ad.load()) {
            is Either.Success -> {
                logger.log(Level.DEBUG) {
                    loadSuccessMessage(ad)
                }
                // On success, the retry timer is cancelled and the attempt count is reset to 0, so
                // the next failure starts backing off from the beginning.
                backoff.retryTimer.cancel()
                backoff.attemptCount = 0L
            }

            is Either.Error -> {
                logger.log(Level.DEBUG) {
                    loadFailureMessage(ad, r)
                }
                // On failure, the backoff schedules requestNewAd, which loads a replacement ad
                // rather than retrying this one.
                backoff.onFailure(
                    scheduleRetry = true,
                    onRetry = this::requestNewAd
                )
            }
        }
    }

    /**
     * isReady is read only for the log line. The pending flag is set either way, so an ad that is
     * not ready yet is presented by a later presentPendingAd call.
     */
    private suspend fun onTimerElapsed() {
        val k = nativeAd
        val z = k?.isReady() ?: false
        logger.log(Level.DEBUG) {
            timerElapsedMessage(z)
        }
        refreshPending = true
        presentPendingAd()
    }

    companion object {
        private fun autoloadMessage(): String {
            return "Autoload."
        }

        private fun autorefreshConfigMessage(u: BaseRecord): String {
            return "Configure autorefresh. { autorefreshTime: $u }"
        }

        private fun refreshingMessage(): String {
            return "Refreshing ad."
        }

        private fun loadingMessage(ad: NativeAd): String {
            return "Loading autorefresh. { na_id: " + ad.uuid + " }"
        }

        private fun loadSuccessMessage(ad: NativeAd): String {
            return "Load autorefresh success { na_id: " + ad.uuid + " }"
        }

        private fun loadFailureMessage(
            ad: NativeAd,
            r: Either<*, *>,
        ): String {
            // This is only called from the Error branch of loadAd, so the cast holds.
            val error = (r as Either.Error).error
            return "Load autorefresh failure. { na_id: " + ad.uuid + ", error: " + error + " }"
        }

        private fun timerElapsedMessage(z: Boolean): String {
            return "Autorefresh timer elapsed. { isReady: $z }"
        }
    }
}
