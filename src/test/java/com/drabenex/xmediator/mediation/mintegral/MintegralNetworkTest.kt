/*
 * Setup resets the MBridge SDK object, points StandInSdk at the backend and requires startWith
 * with the small-networks key to succeed. The single test then runs the interstitial and the
 * rewarded one after the other through NetworkAdEvents helpers, each returning its event names in
 * order. After both shows, the latest waterfall request is read back to check the bid token that
 * was sent for Mintegral.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.InitResult
import com.mbridge.msdk.out.HandlerStandIn
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.drabenex.xmediator.mediation.NetworkAdEvents
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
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
    private val ads = NetworkAdEvents()

    @Before
    fun startSdk() {
        MBridgeSDKFactory.getMBridgeSDK().reset()
        StandInSdk.pointAt(backend, activity.application)
        assertTrue(StandInSdk.startWith(activity, "app-key-smallnets") is InitResult.Success)
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    @Config(instrumentedPackages = ["sandbox.mintegral.fullscreen"])
    fun interstitialAndRewardedFromItsServerBidLoadAndShow() {
        // Only the interstitial unit is added to clickedUnits, so "clicked" appears only in the
        // interstitial's expected list.
        HandlerStandIn.clickedUnits += "MTG_ITT"
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), ads.loadAndShowInterstitial("mintegral-interstitial", activity))
        assertEquals(listOf("loaded", "showed", "impression", "earnedReward", "dismissed"), ads.loadAndShowRewarded("mintegral-rewarded", activity))
        // The latest waterfall request comes from the later of the two loads; single requires
        // exactly one mintegral entry in its bidding results.
        val bid = backend.requestsTo(StandInBackend.WATERFALL).last().json()!!["bidding_results"].asJsonArray
            .map { it.asJsonObject }.single { it["name"].asString == "mintegral" }
        // The whole bid entry is the failure message, and the buyer_uid token must begin with the
        // prefix shown.
        assertTrue(bid.toString(), bid["params"].asJsonObject["buyer_uid"].asString.startsWith("mtg-app-1:"))
    }
}
