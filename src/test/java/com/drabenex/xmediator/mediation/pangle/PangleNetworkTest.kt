/*
 * Setup resets PAGStandIn, points StandInSdk at the backend and checks that startWith with the
 * small-networks key returns InitResult.Success, by comparing result classes. The test sets a
 * price for the bid unit and runs the interstitial through NetworkAdEvents. It then reads the
 * first loaded result and PAGStandIn.won, and runs the rewarded last.
 */
package com.drabenex.xmediator.mediation.pangle

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.PAGStandIn
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.mediation.NetworkAdEvents
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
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
    private val ads = NetworkAdEvents()

    @Before
    fun startSdk() {
        PAGStandIn.reset()
        StandInSdk.pointAt(backend, activity.application)
        assertEquals(InitResult.Success::class, StandInSdk.startWith(activity, "app-key-smallnets")::class)
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    @Config(instrumentedPackages = ["sandbox.pangle.fullscreen"])
    fun interstitialWinsAsAClientBidAndShowsAndRewardedEarnsItsReward() {
        // The 7.5 set here must come back both as the winning ecpm, 7.5f, and as the only entry in
        // won.
        PAGStandIn.prices["PAG_ITT_BID"] = 7.5
        assertEquals(listOf("loaded", "showed", "impression", "dismissed"), ads.loadAndShowInterstitial("pangle-interstitial", activity))
        // The first loaded result belongs to the interstitial, since the rewarded is loaded only
        // afterwards.
        val success = ads.loaded.first().successResultOrNull()!!
        // The id joins the placement, the network name and index 0 with dashes.
        assertEquals("pangle-interstitial-pangle-0", success.information.id)
        assertEquals(7.5f, success.ecpm)
        assertEquals(mapOf("PAG_ITT_BID" to 7.5), PAGStandIn.won)
        assertEquals(listOf("loaded", "showed", "impression", "earnedReward", "dismissed"), ads.loadAndShowRewarded("pangle-rewarded", activity))
    }
}
