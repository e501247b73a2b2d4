/*
 * Checks that Vungle interstitial, rewarded and banner ads load and deliver their full callback
 * sequence after the SDK starts with an app key that makes Vungle a server bidder. Before each
 * test, the Vungle SDK object is reset and a fresh StandInBackend is started and made the SDK's
 * host; after each test, the backend is stopped. Each test drives the public facades and collects
 * callbacks in NetworkAdEvents. It then reads the latest waterfall request the backend recorded,
 * to see that a Vungle bid token went out with it.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.mediation.NetworkAdEvents
import com.vungle.ads.VungleAds
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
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
 * The Vungle network from the program's start: startWith with the stand-in backend's small-networks
 * app key, where Vungle is a server bidder; its bid token goes with the waterfall request, comes back
 * as the instance's ad markup, and the Vungle SDK stand-in loads from it and shows.
 */
@RunWith(RobolectricTestRunner::class)
class VungleNetworkTest {
    private val backend = StandInBackend()
    /**
     * Lazy, so the activity is built and brought up through setup() on first use in startSdk,
     * inside the test's own Robolectric sandbox, rather than when the test class is constructed.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    /**
     * Serves as both the banner listener and the helper that loads, shows and waits; every event
     * it records goes into its events list.
     */
    private val ads = NetworkAdEvents()

    @Before
    fun startSdk() {
        // Called before startWith, so the Vungle SDK object is in its reset state when the SDK
        // initializes the network.
        VungleAds.reset()
        StandInSdk.pointAt(backend, activity.application)
        // Fails the test at setup if the init does not succeed, so later failures never come from
        // a missing init.
        assertTrue(StandInSdk.startWith(activity, "app-key-smallnets") is InitResult.Success)
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Takes the last request sent to WATERFALL, parses its body as JSON and picks the single
     * bidding_results entry whose name is "vungle". It returns that entry's params.buyer_uid.
     * single throws when there is no Vungle entry or more than one, and !! throws when the body is
     * not JSON.
     */
    private fun bidToken(): String = backend.requestsTo(StandInBackend.WATERFALL).last().json()!!["bidding_results"].asJsonArray
        .map { it.asJsonObject }.single { it["name"].asString == "vungle" }["params"].asJsonObject["buyer_uid"].asString

    @Test
    @Config(instrumentedPackages = ["sandbox.vungle.fullscreen"])
    fun interstitialAndRewardedLoadFromTheirServerBidAndShow() {
        // The "clicked" event expected in the next assertion depends on this placement being in
        // clickedPlacements.
        VungleAds.clickedPlacements += "VUNGLE_ITT"
        // The list is the exact callback order; a missing, extra or reordered callback fails it.
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), ads.loadAndShowInterstitial("vungle-interstitial", activity))
        // Read after the interstitial's load, so a waterfall request exists. The rewarded load
        // below sends another, and bidToken always reads the newest one.
        assertTrue(bidToken().startsWith("vungle-app-1:"))
        assertEquals(listOf("loaded", "showed", "impression", "earnedReward", "dismissed"), ads.loadAndShowRewarded("vungle-rewarded", activity))
    }

    /**
     * Sets the process lifecycle to RESUMED before any banner call. The banner view is then
     * attached to the activity's content and loaded, and the test waits for the click.
     */
    @Test
    @Config(instrumentedPackages = ["sandbox.vungle.banner"])
    fun bannerLoadsFromItsServerBidAndIsClicked() {
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
        VungleAds.clickedPlacements += "VUNGLE_BANNER"
        // Adds the listener before create and load, so no banner callback is missed.
        XMediatorAds.banner.apply {
            addListener(ads)
            create("vungle-banner", Banner.Size.Phone)
            // The view from getView goes into the activity's content before load, so it is already
            // in the view hierarchy when the ad arrives.
            activity.addContentView(getView("vungle-banner"), ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            load("vungle-banner")
        }
        // The wait uses the "event placementId" form the listener records.
        ads.await("clicked vungle-banner")
        // The load must be the first recorded event, so no other banner callback came before it.
        assertEquals("loaded vungle-banner", ads.events.first())
        assertTrue(bidToken().startsWith("vungle-app-1:"))
    }
}
