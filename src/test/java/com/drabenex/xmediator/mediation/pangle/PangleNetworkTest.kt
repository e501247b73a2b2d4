package com.drabenex.xmediator.mediation.pangle

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.PAGStandIn
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.api.XMediatorAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The Pangle network from the program's start: startWith with the stand-in backend's small-networks
 * app key, where Pangle bids on the device for the interstitial placement; the bid's ad wins at the
 * price of its media extra info and shows, and the rewarded ad from the waterfall earns its reward.
 */
@RunWith(RobolectricTestRunner::class)
class PangleNetworkTest {
    private val backend = StandInBackend()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val events = mutableListOf<String>()
    private val loaded = mutableListOf<LoadResult>()

    private val recorder = object : InterstitialAds.Listener, RewardedAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) { events += "loaded $placementId"; loaded += loadResult }
        override fun onShowed(placementId: String) { events += "showed $placementId" }
        override fun onImpression(placementId: String, impressionData: ImpressionData) { events += "impression $placementId" }
        override fun onClicked(placementId: String) { events += "clicked $placementId" }
        override fun onDismissed(placementId: String) { events += "dismissed $placementId" }
        override fun onFailedToShow(placementId: String, showError: ShowError) { events += "failedToShow $placementId $showError" }
        override fun onEarnedReward(placementId: String) { events += "earnedReward $placementId" }
    }

    @Before
    fun startSdk() {
        PAGStandIn.reset()
        StandInSdk.pointAt(backend, activity.application)
        assertEquals(InitResult.Success::class, StandInSdk.startWith(activity, "app-key-smallnets")::class)
    }

    @After
    fun stopBackend() = backend.stop()

    private fun awaitEvent(event: String) = StandInSdk.awaitMain { event in events }

    @Test
    @Config(instrumentedPackages = ["sandbox.pangle.fullscreen"])
    fun interstitialWinsAsAClientBidAndShowsAndRewardedEarnsItsReward() {
        PAGStandIn.prices["PAG_ITT_BID"] = 7.5
        XMediatorAds.interstitial.addListener(recorder)
        XMediatorAds.interstitial.load("pangle-interstitial")
        awaitEvent("loaded pangle-interstitial")
        val success = loaded.single().successResultOrNull()!!
        assertEquals("pangle-interstitial-pangle-0", success.information.id)
        assertEquals(7.5f, success.ecpm)
        assertEquals(mapOf("PAG_ITT_BID" to 7.5), PAGStandIn.won)
        XMediatorAds.interstitial.show("pangle-interstitial", activity)
        awaitEvent("dismissed pangle-interstitial")
        assertEquals(listOf("loaded", "showed", "impression", "dismissed").map { "$it pangle-interstitial" }, events)

        events.clear()
        XMediatorAds.rewarded.addListener(recorder)
        XMediatorAds.rewarded.load("pangle-rewarded")
        awaitEvent("loaded pangle-rewarded")
        XMediatorAds.rewarded.show("pangle-rewarded", activity)
        awaitEvent("dismissed pangle-rewarded")
        assertEquals(
            listOf("loaded", "showed", "impression", "earnedReward", "dismissed").map { "$it pangle-rewarded" },
            events.filter { it.endsWith(" pangle-rewarded") }
        )
    }
}
