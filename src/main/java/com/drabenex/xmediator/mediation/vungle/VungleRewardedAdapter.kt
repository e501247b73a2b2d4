/*
 * Adapts a Vungle RewardedAd to the mediation layer's rewarded contract. onLoad creates and loads
 * the ad, and the SDK listener translates its events into calls on the base class's load, show and
 * reward listeners. The nullable rewardedAd field is the only state: isReady and onShowed read it,
 * and onDestroy clears it. The flow matches the interstitial adapter, with the reward event
 * forwarded as well.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.vungle
import com.vungle.ads.BaseAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleError
import java.lang.ref.WeakReference

internal class VungleRewardedAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val application: Application,
    private val loadParams: VungleLoadParams
) : RewardedAdapter() {
    /**
     * Set only by onLoad and reset to null by onDestroy.
     */
    private var rewardedAd: RewardedAd? = null

    override fun isReady(): Boolean {
        // False when no ad has been created or it was destroyed; otherwise the SDK decides.
        return rewardedAd?.canPlayAd() ?: false
    }

    override fun onLoad() {
        rewardedAd = RewardedAd(provideContext(), loadParams.placementId).apply {
            // Assigned before load so the load callbacks are delivered to rewardedListener.
            adListener = rewardedListener
            load(loadParams.adMarkup)
        }
    }

    override fun onShowed(activity: Activity) {
        // Does nothing if onLoad was never called or onDestroy already ran.
        rewardedAd?.play()
    }

    override fun onDestroy() {
        // Clearing the listener before dropping the reference keeps callbacks that arrive after
        // destruction from reaching the listeners.
        rewardedAd?.adListener = null
        rewardedAd = null
    }

    /**
     * Example: with the flag false and the activity already collected, the result is the
     * application, the same as with the flag true. Only a false flag with a live activity yields
     * the activity.
     */
    private fun provideContext(): Context =
        if (loadParams.useApplicationContextForFullscreen) {
            XMediatorLogger.debug(Category.vungle) { "Using application context to load rewarded ad." }
            application
        } else {
            activityWeakReference.get() ?: application
        }

    private val rewardedListener = object : RewardedAdListener {
        override fun onAdLoaded(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) { "Rewarded.Loaded for: ${baseAd.placementId}, creativeId: ${baseAd.creativeId}" }
            loadListener?.onLoaded(baseAd.creativeId)
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.info(Category.vungle) { "Rewarded.LoadOnError: Code ${adError.code} - ${adError.errorMessage}" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adError.code, reason = adError.errorMessage))
        }

        override fun onAdStart(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Rewarded.OnShowed for: ${baseAd.placementId}" }
            showListener?.onShowed()
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            // Logged as a warning here, and only the error code is carried into ShowFailed.
            XMediatorLogger.warning(Category.vungle) { "Rewarded.ShowOnError: Code ${adError.code}- ${adError.errorMessage}" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(adError.code))
        }

        override fun onAdImpression(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) { "Rewarded.OnNetworkImpression for: ${baseAd.placementId}" }
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Rewarded.OnClicked for: ${baseAd.placementId}" }
            showListener?.onClicked()
        }

        override fun onAdEnd(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Rewarded.OnDismissed for: ${baseAd.placementId}" }
            showListener?.onDismissed()
        }

        override fun onAdLeftApplication(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Rewarded.OnLeftApplication for: ${baseAd.placementId}" }
        }

        // Forwarded on its own callback, separate from the dismissal in onAdEnd, to the reward
        // listener rather than the show listener.
        override fun onAdRewarded(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) { "Rewarded.OnAdRewarded for: ${baseAd.placementId}" }
            rewardListener?.onEarnReward()
        }
    }
}
