/*
 * One object collects every callback of the interstitial, rewarded and banner facades, since the
 * three Listener interfaces share these signatures and each override serves all of them. The
 * helpers register it, drive XMediatorAds and block on events through StandInSdk.awaitMain. They
 * then cut the shared events list down to one placement's event names. The lists are never
 * cleared, so events of earlier placements stay in them.
 */
package com.drabenex.xmediator.mediation

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.api.XMediatorAds

/** The network tests' listener of the XMediatorAds facades: each callback as "event placementId", the load results and the impressions' data. */
class NetworkAdEvents : InterstitialAds.Listener, RewardedAds.Listener, BannerAds.Listener {
    val events = mutableListOf<String>()
    val loaded = mutableListOf<LoadResult>()
    val impressions = mutableListOf<ImpressionData>()

    override fun onLoaded(placementId: String, loadResult: LoadResult) { events += "loaded $placementId"; loaded += loadResult }
    override fun onShowed(placementId: String) { events += "showed $placementId" }
    override fun onImpression(placementId: String, impressionData: ImpressionData) { events += "impression $placementId"; impressions += impressionData }
    override fun onClicked(placementId: String) { events += "clicked $placementId" }
    override fun onDismissed(placementId: String) { events += "dismissed $placementId" }
    /**
     * The error follows the placement id, so a failedToShow entry does not end with the id and the
     * filter in dismissed leaves it out.
     */
    override fun onFailedToShow(placementId: String, showError: ShowError) { events += "failedToShow $placementId $showError" }
    override fun onEarnedReward(placementId: String) { events += "earnedReward $placementId" }

    /**
     * The membership test is passed as a lambda, so it is checked against the list as it grows
     * rather than once.
     */
    fun await(event: String) = StandInSdk.awaitMain { event in events }

    /** Loads the interstitial [placementId], shows it once loaded, and gives its callbacks until dismissed. */
    fun loadAndShowInterstitial(placementId: String, activity: Activity): List<String> {
        // The listener is added before load is asked, so the loaded callback awaited next cannot
        // come before it is registered.
        XMediatorAds.interstitial.addListener(this)
        XMediatorAds.interstitial.load(placementId)
        await("loaded $placementId")
        XMediatorAds.interstitial.show(placementId, activity)
        return dismissed(placementId)
    }

    /** Loads the rewarded [placementId], shows it once loaded, and gives its callbacks until dismissed. */
    fun loadAndShowRewarded(placementId: String, activity: Activity): List<String> {
        XMediatorAds.rewarded.addListener(this)
        XMediatorAds.rewarded.load(placementId)
        await("loaded $placementId")
        XMediatorAds.rewarded.show(placementId, activity)
        return dismissed(placementId)
    }

    private fun dismissed(placementId: String): List<String> {
        await("dismissed $placementId")
        // Keeps entries ending in a space and the id and returns the word before the first space,
        // so showed meta-interstitial becomes showed; events that arrived after the dismissal stay
        // in the result.
        return events.filter { it.endsWith(" $placementId") }.map { it.substringBefore(' ') }
    }
}
