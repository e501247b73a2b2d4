/*
 * Wraps an IronSource demand-only rewarded instance as a RewardedAdapter. onLoad installs
 * IronSourceRewardedManager as the SDK's rewarded listener, registers this adapter's Listener
 * there under the instance id, and only then asks the SDK to load. The Listener turns SDK
 * callbacks into calls on the inherited load, show and reward listeners. onDestroy releases the
 * instance id so another adapter can load it.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

class IronSourceRewardedAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams
) : RewardedAdapter() {

    /**
     * One instance per adapter, so the same object is registered in onLoad and later matched by
     * unregisterAdapter in onDestroy.
     */
    private val listener = Listener()

    override fun isReady(): Boolean {
        // Asks the SDK directly by instance id rather than tracking load state locally.
        return IronSource.isISDemandOnlyRewardedVideoAvailable(loadParams.instanceId)
    }

    override fun onLoad() {
        // Installed before the activity check, so it is set even when loading fails right away.
        IronSource.setISDemandOnlyRewardedVideoListener(IronSourceRewardedManager)

        val activity = activityWeakReference.get()

        // The SDK load call needs a live activity; if it was collected the load fails with
        // "MISSING_ACTIVITY" and nothing is registered.
        if (activity == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    null,
                    "MISSING_ACTIVITY"
                )
            )
            return
        }

        val registered = IronSourceRewardedManager.registerAdapter(
            instanceId = loadParams.instanceId,
            listener = listener
        )

        // False means another adapter still holds a live listener for this instance id, so loading
        // is refused with "ALREADY_LOADED" rather than starting a second load for the same id.
        if (registered) {
            IronSource.loadISDemandOnlyRewardedVideo(activity, loadParams.instanceId)
        } else {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    null,
                    "ALREADY_LOADED"
                )
            )
        }
    }

    override fun onShowed(activity: Activity) {
        // The activity argument is unused; the SDK shows by instance id alone.
        IronSource.showISDemandOnlyRewardedVideo(loadParams.instanceId)
    }

    override fun onDestroy() {
        // Removes the entry only if it still points at this adapter's listener.
        IronSourceRewardedManager.unregisterAdapter(loadParams.instanceId, listener)
    }

    inner class Listener : RewardedAdapterListener {

        /**
         * The instanceId arguments are ignored in every callback; each Listener reports only to
         * the listeners of its own adapter.
         */
        override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onRewardedVideoAdLoadFailed(
            instanceId: String,
            ironSourceError: IronSourceError
        ) {
            XMediatorLogger.info(Category.ironSource) { "onRewardedVideoAdLoadFailed: ${ironSourceError.errorMessage} - $loadParams" }
            // Load failures carry both the SDK error code and message, whereas show failures below
            // pass only the code.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adapterCode = ironSourceError.errorCode,
                    reason = ironSourceError.errorMessage
                )
            )
        }

        /**
         * Opened maps to onShowed and closed to onDismissed.
         */
        override fun onRewardedVideoAdOpened(instanceId: String) {
            showListener?.onShowed()
        }

        override fun onRewardedVideoAdClosed(instanceId: String) {
            showListener?.onDismissed()
        }

        override fun onRewardedVideoAdShowFailed(
            instanceId: String,
            ironSourceError: IronSourceError
        ) {
            XMediatorLogger.warning(Category.ironSource) { "onRewardedVideoAdShowFailed: ${ironSourceError.errorMessage} - $loadParams" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(adapterCode = ironSourceError.errorCode))
        }

        override fun onRewardedVideoAdClicked(instanceId: String) {
            showListener?.onClicked()
        }

        override fun onRewardedVideoAdRewarded(instanceId: String) {
            // The reward goes to rewardListener, separate from the show events.
            rewardListener?.onEarnReward()
        }

    }

}
