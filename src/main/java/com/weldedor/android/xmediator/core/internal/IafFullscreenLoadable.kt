package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.domain.core.getValue
import com.drabenex.xmediator.core.domain.core.isSuccess
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.firstAdapterInstance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Shows a sequence of fullscreen ads as a single loadable.
 *
 * When an ad with the Last position is dismissed, the sequence finishes:
 * the simulated reward is granted (if enabled) and the sequence is dismissed.
 * If no ad has position = Last, the sequence continues to the next ad until
 * there are no more ads.
 */
internal class IafFullscreenLoadable(
    private val firstAd: IafSequenceItem,
    private val sequence: IafSequenceIterator,
    private val scope: CoroutineScope,
    internal val adSpaces: LinkedHashMap<AdFormat2, AdFillerService>,
    private val simulateReward: Boolean,
    private val delayCalculator: ViewabilityConfigurationService,
    private val adRequest: RuleKey,
    /** Coroutine dispatchers. */
    internal val config: DispatcherHolder,
) : Loadable, Showable, ShowableFromAdSpace, Rewardable {

    override var loadListener: LoadableListener? = null
    override var rewardListener: RewardListener? = null
    override var showListener: AdapterShowListener? = null

    internal var legacyShowListener: ShowListener? = null

    private var activity: Activity? = null
    private var adSpace: String? = null

    // Session of the currently shown sub-ad
    private var session: FullscreenAdNotifier? = null

    private var backgroundStarted = false
    private val shownAds = mutableListOf<IafSequenceItem>()

    internal var currentAd: IafSequenceItem = firstAd

    /** Emits the simulated earn reward. Call before notifying dismissal. */
    internal fun emitSimulatedReward() {
        if (simulateReward) {
            logInfo("IAFFullscreenLoadable") { "Notifying simulated earn reward" }
            rewardListener?.onEarnReward()
        }
    }

    override fun isReady(): Boolean = true

    override fun destroy() {
        logDebug("IAFFullscreenLoadable") { "destroy() called" }
        activity = null

        // Clear child listeners to prevent leaks
        shownAds.forEach { sequenceItem ->
            sequenceItem.showable.showListener = null
            (sequenceItem.showable as? Rewardable)?.rewardListener = null
            sequenceItem.destroyable.destroy()
        }
        shownAds.clear()
    }

    override fun load() {
        logDebug("IAFFullscreenLoadable") { "load() called - ads will be loaded dynamically" }
        // Individual ads are shown on demand as the sequence advances
    }

    override fun onShowed(activity: Activity, adSpace: String?) {
        logDebug("IAFFullscreenLoadable") { "show() called with adSpace: $adSpace" }
        this.activity = activity
        this.adSpace = adSpace

        startSequence(activity)
    }

    override fun show(activity: Activity) {
        logInfo("IAFFullscreenLoadable") { "show() called" }
        this.activity = activity
        this.adSpace = null

        startSequence(activity)
    }

    private fun startSequence(activity: Activity) {
        // The background activity is used only when the toggle is on and the sequence holds more
        // than one item; a single ad is shown directly.
        if (XMediatorToggles.isIafV2BackgroundEnabled && sequence.sources.size > 1) {
            logInfo("IAFFullscreenLoadable") { "Starting IAF sequence with background activity" }
            // Set before launching so that finishSequence and dismissAd route through the
            // background activity path.
            backgroundStarted = true

            scope.launch { activityBackgroundLambda(activity) }
        } else {
            logInfo("IAFFullscreenLoadable") { "Starting IAF sequence without background activity" }
            showFirstAd()
        }
    }

    internal fun showFirstAd() {
        logInfo("IAFFullscreenLoadable") { "Will show first ad" }
        showAd(item = firstAd, isLast = false)
    }

    /**
     * Shows the next ad in the sequence, or dismisses the sequence when there is none.
     */
    private fun showNextAd() {
        logInfo("IAFFullscreenLoadable") { "Will show next ad" }
        val either = sequence.nextAvailable()
        val nextAd = either.getValue()

        // A failed lookup and an empty result both end the sequence, and the simulated reward is
        // granted.
        if (!either.isSuccess || nextAd == null) {
            dismissAd(true)
        } else {
            logInfo("IAFFullscreenLoadable") { "Next ad is: adType=${nextAd.placement.adType}, mediation=${nextAd.placement.firstAdapterInstance()?.information?.mediationKey}, adNetwork=${nextAd.placement.firstAdapterInstance()?.getMappedSubNetwork()}, adSpace=$adSpace" }

            // Create a session for this sub-ad
            session = FullscreenAdNotifier(
                nextAd.placement,
                ServiceLocator.createLifecycle(nextAd.placement.placementId, AdFormats.toAdType(adRequest.key), null),
                UptimeClock()
            ).also { it.onShow(adSpace) }

            // No delay when the toggle is off; otherwise the delay comes from the adapter-specific
            // configuration, or from the default for the ad type when the placement has no adapter
            // instance.
            val delayMs = if (!XMediatorToggles.isIafDelayBetweenAdsEnabled) {
                null
            } else {
                val adapterInstance = nextAd.placement.firstAdapterInstance()
                val config = if (adapterInstance != null) {
                    delayCalculator.findConfiguration(
                        nextAd.placement.adType,
                        adapterInstance.information.mediationKey,
                        adapterInstance.getMappedSubNetwork(),
                        adapterInstance.information.instanceName
                    )
                } else {
                    delayCalculator.findDefaultConfiguration(
                        nextAd.placement.adType
                    )
                }
                config.iafDelayBetweenAds
            }
            // A null, zero or negative delay shows the next ad at once; only a positive delay
            // defers it to the coroutine.
            if (delayMs != null && delayMs > 0) {
                scope.launch(config.dispatcher.value) { delayedAdSequence(delayMs, nextAd) }
            } else {
                // currentAd must be updated before showAd, because the callbacks read isFirstAd
                // and isLastAd from it.
                currentAd = nextAd
                // isLast is true here so that a missing activity dismisses with the simulated
                // reward.
                showAd(item = nextAd, isLast = true)
            }
        }
    }

    /**
     * Show a single ad and wire up callbacks.
     */
    internal fun showAd(item: IafSequenceItem, isLast: Boolean) {
        val activity = activity
        // Without an activity nothing is shown; the sequence is dismissed instead, with the reward
        // decided by isLast.
        if (activity == null) {
            // If activity is null, we can't show, dismissal logic remains
            dismissAd(isLast)
            return
        }

        // 1. Setup Callbacks
        item.showable.showListener = ShowCallbackForwarder()

        (item.showable as? Rewardable)?.rewardListener = RewardListenerAdapter()

        // 2. Show Logic (Prioritize ShowableFromAdSpace if available)
        val showable = item.showable
        val effectiveAdSpace = adSpace
        // The ad space is only passed when one was given through onShowed; show() clears it, so
        // the plain show path is taken.
        if (showable is ShowableFromAdSpace && effectiveAdSpace != null) {
            showable.onShowed(activity, effectiveAdSpace)
        } else {
            showable.show(activity)
        }

        // Recorded so that destroy() can detach listeners and destroy every ad that was shown.
        shownAds.add(item)
    }

    /**
     * Handles a sub-ad being shown.
     */
    private fun handleShowed() {
        logDebug("IAFFullscreenLoadable") { "onSubAdShowed" }
        // Record view start for the currently active sub-ad session
        session?.onShowed()
        // Later ads in the sequence do not repeat onShowed to the outer listener.
        if (currentAd.isFirstAd) {
            // Only the first ad reports the sequence as shown
            showListener?.onShowed()
        }
    }

    private fun handleImpression(info: AdapterImpressionInfo?) {
        logInfo("IAFFullscreenLoadable") { "onSubAdNetworkImpression: ecpm=${info?.ecpm}, extras=${info?.extras}" }
        // Record impression for the currently active sub-ad session
        val localSession = session
        // With a sub-ad session, the impression is reported through ImpressionData and the legacy
        // listener instead of showListener; showListener receives it only when no session exists,
        // as for the first ad.
        if (localSession != null) {
            val waterfallImpression = localSession.onImpression(info)
            val updatedPlacement = currentAd.placement.withImpressionInfo(info)
            val reportData = ImpressionData.from(
                waterfallImpression,
                AdapterResultMapper.toLoadResult(updatedPlacement),
                updatedPlacement.placementId,
                adSpace,
                updatedPlacement.adType,
            )
            if (reportData == null) {
                logWarning("IAFFullscreenLoadable") { "Could not create impression data" }
            } else {
                // Dispatched only when a global impression listener is registered.
                if (AnalyticsEventRouter.instance != null) {
                    AnalyticsEventRouter.routeImpression(reportData)
                }
                legacyShowListener?.onImpression(reportData)
            }
        } else {
            if (info == null) showListener?.onNetworkImpression() else showListener?.onNetworkImpression(info)
        }
    }

    private fun handleClick() {
        logDebug("IAFFullscreenLoadable") { "onSubAdClicked" }
        // Record click for the currently active sub-ad session
        val localSession = session
        // Clicks follow the same split as impressions: session-backed ads notify the legacy
        // listener, and others notify showListener.
        if (localSession != null) {
            localSession.onClick()
            legacyShowListener?.onClicked()
        } else {
            showListener?.onClicked()
        }
    }

    /**
     * Handles a sub-ad being dismissed.
     */
    private fun handleAdEnded() {
        logInfo("IAFFullscreenLoadable") { "onSubAdDismissed" }

        // Launched before the close is recorded, so it runs asynchronously whichever branch
        // follows.
        scope.launch { partnerDispatchLambda() }
        
        // Record close for the currently active sub-ad session
        session?.onClose()

        // Relies on currentAd.isLastAd property
        if (currentAd.isLastAd) {
            finishSequence()
            // Note: Do NOT call showListener?.onDismissed() here - finishSequence() handles it
        } else {
            showNextAd()
            // Note: Do NOT call showListener?.onDismissed() here - showNextAd() handles it when there are no more ads
        }
    }

    /**
     * Handle show error.
     */
    private fun handleShowError(error: AdapterShowError) {
        logInfo("IAFFullscreenLoadable") { "onSubAdFailedToShow: ${error.message}" }

        scope.launch { partnerDispatchLambda() }
        
        // Map AdapterShowError to ShowError (preserves ShowFailed mediation code)
        val localSession = session
        // Only ads shown after the first have a session, so a first-ad failure records no
        // impression error.
        if (localSession != null) {
            val showError = when (error) {
                is AdapterShowError.ShowFailed -> ShowError.ShowFailed(error.adapterCode, error.errorName)
                is AdapterShowError.Blocked -> ShowError.NoLongerAvailable
            }
            localSession.onImpressionError(showError)
        }

        // The error is forwarded only if the ad that failed was the first one,
        // otherwise the sequence is dismissed.
        if (currentAd.isFirstAd) {
            // If first ad failed, propagate this failure upwards
            showListener?.onFailedToShow(error)
        } else {
            // If an intermediate/last ad failed, dismiss the whole sequence.
            dismissAd(isLast = true)
        }
    }

    /**
     * Handle reward earned from rewarded ad.
     */
    private fun handleSubAdEarnReward() {
        logDebug("IAFFullscreenLoadable") { "onSubAdEarnReward" }
        // When the reward is simulated, real rewards from sub-ads are ignored so the reward is not
        // granted twice.
        if (!simulateReward) {
            logInfo("IAFFullscreenLoadable") { "Notifying real earn reward" }
            rewardListener?.onEarnReward()
        }
    }

    /**
     * Finish the entire sequence and trigger the success flow.
     */
    private fun finishSequence() {
        logInfo("IAFFullscreenLoadable") { "onSequenceSuccess" }
        // With a background activity, the reward and dismissal are left to the coroutine after the
        // activity is marked active.
        if (backgroundStarted) {
            onSequenceFinished()
            scope.launch { backgroundActivityLambda() }
        } else {
            // The simulated reward is emitted before onDismissed, as emitSimulatedReward requires.
            emitSimulatedReward()
            showListener?.onDismissed()
        }
    }

    /**
     * Dismiss the entire sequence and trigger the error/dismissal flow.
     * @param isLast Whether the simulated reward should be granted.
     */
    private fun dismissAd(isLast: Boolean) {
        logInfo("IAFFullscreenLoadable") { "onSequenceError earnReward=$isLast" }

        // Mirrors finishSequence: the background path hands isLast to the coroutine instead of
        // rewarding here.
        if (backgroundStarted) {
            onSequenceFinished()
            scope.launch { awaitBackgroundActivityCoroutine(isLast) }
        } else {
            // The simulated reward is granted only when isLast is true, for example when the
            // sequence ran out of ads.
            if (isLast) { emitSimulatedReward() }
            showListener?.onDismissed()
        }
    }

    private suspend fun activityBackgroundLambda(activity: Activity) = ActivityBackgroundLambda(this, activity)()

    private suspend fun partnerDispatchLambda() = PartnerDispatchLambda(this)()

    private suspend fun backgroundActivityLambda() = BackgroundActivityLambda(this)

    private suspend fun awaitBackgroundActivityCoroutine(isLast: Boolean) = AwaitBackgroundActivityCoroutine(this, isLast)()

    private suspend fun delayedAdSequence(delayMs: Long, nextAd: IafSequenceItem) = coroutineScope { NextAdDelayLambda(delayMs, this@IafFullscreenLoadable, nextAd)(this) }

    private inner class ShowCallbackForwarder : AdapterShowListener {
        override fun onShowed() {
            handleShowed()
        }

        override fun onNetworkImpression() {
            handleImpression(null)
        }

        override fun onNetworkImpression(info: AdapterImpressionInfo) {
            handleImpression(info)
        }

        override fun onClicked() {
            handleClick()
        }

        override fun onDismissed() {
            handleAdEnded()
        }

        override fun onFailedToShow(error: AdapterShowError) {
            handleShowError(error)
        }
    }

    private inner class RewardListenerAdapter : RewardListener {
        override fun onEarnReward() {
            handleSubAdEarnReward()
            // Note: handleSubAdEarnReward() already handles simulateReward logic
        }
    }
}

/** The IAF lambdas' name for the loadable whose sequence they run. */
internal typealias PartnerRegistry = IafFullscreenLoadable
