// Stand-in for the ironSource SDK's demand-only API (com.ironsource.mediationsdk.IronSource), with
// only what the ironSource adapter calls. No network work: a load of an instance answers loaded on
// the main looper (or fails with 508 before IronSourceAds.init), a show of a loaded instance plays
// opened, clicked (for instances in clickedInstances), rewarded (rewarded videos) and closed; a show
// of an instance that is not loaded fails with 509. Each load allows one show.
// The bidding data is a token made from the init app key ("<appKey>:<uuid>"), null before init.
package com.ironsource.mediationsdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.IronSourceAds
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object IronSource {
    val clickedInstances: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val loadedRewarded: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val loadedInterstitials: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private var rewardedListener: ISDemandOnlyRewardedVideoListener? = null
    private var interstitialListener: ISDemandOnlyInterstitialListener? = null

    /** The mediation type the SDK reports itself under; null until set. */
    var mediationType: String? = null
        private set

    fun setMediationType(type: String) { mediationType = type }

    fun setISDemandOnlyRewardedVideoListener(listener: ISDemandOnlyRewardedVideoListener) { rewardedListener = listener }

    fun setISDemandOnlyInterstitialListener(listener: ISDemandOnlyInterstitialListener) { interstitialListener = listener }

    fun getISDemandOnlyBiddingData(context: Context?): String? =
        IronSourceAds.appKey?.takeIf { context != null }?.let { "$it:${UUID.randomUUID()}" }

    fun loadISDemandOnlyRewardedVideo(activity: Activity, instanceId: String) = onMain {
        val listener = rewardedListener ?: return@onMain
        if (IronSourceAds.appKey == null) listener.onRewardedVideoAdLoadFailed(instanceId, NOT_INITIALIZED)
        else {
            loadedRewarded += instanceId
            listener.onRewardedVideoAdLoadSuccess(instanceId)
        }
    }

    fun isISDemandOnlyRewardedVideoAvailable(instanceId: String): Boolean = instanceId in loadedRewarded

    fun showISDemandOnlyRewardedVideo(instanceId: String) = onMain {
        val listener = rewardedListener ?: return@onMain
        if (!loadedRewarded.remove(instanceId)) return@onMain listener.onRewardedVideoAdShowFailed(instanceId, notLoaded(instanceId))
        listener.onRewardedVideoAdOpened(instanceId)
        if (instanceId in clickedInstances) listener.onRewardedVideoAdClicked(instanceId)
        listener.onRewardedVideoAdRewarded(instanceId)
        listener.onRewardedVideoAdClosed(instanceId)
    }

    fun loadISDemandOnlyInterstitial(activity: Activity, instanceId: String) = onMain {
        val listener = interstitialListener ?: return@onMain
        if (IronSourceAds.appKey == null) listener.onInterstitialAdLoadFailed(instanceId, NOT_INITIALIZED)
        else {
            loadedInterstitials += instanceId
            listener.onInterstitialAdReady(instanceId)
        }
    }

    fun isISDemandOnlyInterstitialReady(instanceId: String): Boolean = instanceId in loadedInterstitials

    fun showISDemandOnlyInterstitial(instanceId: String) = onMain {
        val listener = interstitialListener ?: return@onMain
        if (!loadedInterstitials.remove(instanceId)) return@onMain listener.onInterstitialAdShowFailed(instanceId, notLoaded(instanceId))
        listener.onInterstitialAdOpened(instanceId)
        if (instanceId in clickedInstances) listener.onInterstitialAdClicked(instanceId)
        listener.onInterstitialAdClosed(instanceId)
    }

    /** Forgets loads, listeners and the clicked set (the init is IronSourceAds.reset()). */
    fun reset() {
        listOf(clickedInstances, loadedRewarded, loadedInterstitials).forEach { it.clear() }
        rewardedListener = null
        interstitialListener = null
    }

    private val NOT_INITIALIZED = IronSourceError(508, "not initialized")
    private fun notLoaded(instanceId: String) = IronSourceError(509, "$instanceId is not loaded")

    internal fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}
