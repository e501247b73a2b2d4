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

    fun loadISDemandOnlyRewardedVideo(activity: Activity, instanceId: String) {
        val listener = rewardedListener ?: return
        load(loadedRewarded, instanceId, listener::onRewardedVideoAdLoadSuccess, listener::onRewardedVideoAdLoadFailed)
    }

    fun isISDemandOnlyRewardedVideoAvailable(instanceId: String): Boolean = instanceId in loadedRewarded

    fun showISDemandOnlyRewardedVideo(instanceId: String) {
        val listener = rewardedListener ?: return
        show(loadedRewarded, instanceId, listener::onRewardedVideoAdShowFailed, listener::onRewardedVideoAdOpened,
            listener::onRewardedVideoAdClicked, listOf(listener::onRewardedVideoAdRewarded, listener::onRewardedVideoAdClosed))
    }

    fun loadISDemandOnlyInterstitial(activity: Activity, instanceId: String) {
        val listener = interstitialListener ?: return
        load(loadedInterstitials, instanceId, listener::onInterstitialAdReady, listener::onInterstitialAdLoadFailed)
    }

    fun isISDemandOnlyInterstitialReady(instanceId: String): Boolean = instanceId in loadedInterstitials

    fun showISDemandOnlyInterstitial(instanceId: String) {
        val listener = interstitialListener ?: return
        show(loadedInterstitials, instanceId, listener::onInterstitialAdShowFailed, listener::onInterstitialAdOpened,
            listener::onInterstitialAdClicked, listOf(listener::onInterstitialAdClosed))
    }

    private fun load(loaded: MutableSet<String>, instanceId: String, onLoaded: (String) -> Unit, onFailed: (String, IronSourceError) -> Unit) = onMain {
        if (IronSourceAds.appKey == null) return@onMain onFailed(instanceId, IronSourceError(508, "not initialized"))
        loaded += instanceId
        onLoaded(instanceId)
    }

    private fun show(
        loaded: MutableSet<String>, instanceId: String, onFailed: (String, IronSourceError) -> Unit,
        onOpened: (String) -> Unit, onClicked: (String) -> Unit, onEnd: List<(String) -> Unit>
    ) = onMain {
        if (!loaded.remove(instanceId)) return@onMain onFailed(instanceId, IronSourceError(509, "$instanceId is not loaded"))
        onOpened(instanceId)
        if (instanceId in clickedInstances) onClicked(instanceId)
        onEnd.forEach { it(instanceId) }
    }

    /** Forgets loads, listeners and the clicked set (the init is IronSourceAds.reset()). */
    fun reset() {
        listOf(clickedInstances, loadedRewarded, loadedInterstitials).forEach { it.clear() }
        rewardedListener = null
        interstitialListener = null
    }

    internal fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}
