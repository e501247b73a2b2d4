package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.mbridge.msdk.out.HandlerStandIn
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.api.XMediatorAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The Mintegral network from the program's start: startWith with the stand-in backend's
 * small-networks app key; the interstitial loads from the waterfall, the rewarded from a server bid
 * whose buyer uid comes back as its bid token, both through the MBridge SDK stand-in, and show.
 */
@RunWith(RobolectricTestRunner::class)
class MintegralNetworkTest {
    private val backend = StandInBackend()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val events = mutableListOf<String>()

    private val recorder = object : InterstitialAds.Listener, RewardedAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) { events += "loaded $placementId" }
        override fun onShowed(placementId: String) { events += "showed $placementId" }
        override fun onImpression(placementId: String, impressionData: ImpressionData) { events += "impression $placementId" }
        override fun onClicked(placementId: String) { events += "clicked $placementId" }
        override fun onDismissed(placementId: String) { events += "dismissed $placementId" }
        override fun onFailedToShow(placementId: String, showError: ShowError) { events += "failedToShow $placementId $showError" }
        override fun onEarnedReward(placementId: String) { events += "earnedReward $placementId" }
    }

    @Before
    fun startSdk() {
        MBridgeSDKFactory.getMBridgeSDK().reset()
        StandInSdk.pointAt(backend, activity.application)
        assertTrue(StandInSdk.startWith(activity, "app-key-smallnets") is InitResult.Success)
    }

    @After
    fun stopBackend() = backend.stop()

    private fun awaitEvent(event: String) = StandInSdk.awaitMain { event in events }

    @Test
    @Config(instrumentedPackages = ["sandbox.mintegral.fullscreen"])
    fun interstitialAndRewardedFromItsServerBidLoadAndShow() {
        HandlerStandIn.clickedUnits += "MTG_ITT"
        XMediatorAds.interstitial.addListener(recorder)
        XMediatorAds.interstitial.load("mintegral-interstitial")
        awaitEvent("loaded mintegral-interstitial")
        XMediatorAds.interstitial.show("mintegral-interstitial", activity)
        awaitEvent("dismissed mintegral-interstitial")
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed").map { "$it mintegral-interstitial" }, events)

        events.clear()
        XMediatorAds.rewarded.addListener(recorder)
        XMediatorAds.rewarded.load("mintegral-rewarded")
        awaitEvent("loaded mintegral-rewarded")
        val bid = backend.requestsTo(StandInBackend.WATERFALL).last().json()!!["bidding_results"].asJsonArray
            .map { it.asJsonObject }.single { it["name"].asString == "mintegral" }
        assertTrue(bid.toString(), bid["params"].asJsonObject["buyer_uid"].asString.startsWith("mtg-app-1:"))
        XMediatorAds.rewarded.show("mintegral-rewarded", activity)
        awaitEvent("dismissed mintegral-rewarded")
        assertEquals(
            listOf("loaded", "showed", "impression", "earnedReward", "dismissed").map { "$it mintegral-rewarded" },
            events.filter { it.endsWith(" mintegral-rewarded") }
        )
    }
}
