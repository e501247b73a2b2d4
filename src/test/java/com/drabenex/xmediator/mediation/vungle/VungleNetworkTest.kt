package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.vungle.ads.VungleAds
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.api.BannerAds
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
 * The Vungle network from the program's start: startWith with the stand-in backend's small-networks
 * app key, where Vungle is a server bidder; its bid token goes with the waterfall request, comes back
 * as the instance's ad markup, and the Vungle SDK stand-in loads from it and shows.
 */
@RunWith(RobolectricTestRunner::class)
class VungleNetworkTest {
    private val backend = StandInBackend()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val events = mutableListOf<String>()

    private val recorder = object : InterstitialAds.Listener, RewardedAds.Listener, BannerAds.Listener {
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
        VungleAds.reset()
        StandInSdk.pointAt(backend, activity.application)
        assertTrue(StandInSdk.startWith(activity, "app-key-smallnets") is InitResult.Success)
    }

    @After
    fun stopBackend() = backend.stop()

    private fun awaitEvent(event: String) = StandInSdk.awaitMain { event in events }

    private fun bidToken(): String = backend.requestsTo(StandInBackend.WATERFALL).last().json()!!["bidding_results"].asJsonArray
        .map { it.asJsonObject }.single { it["name"].asString == "vungle" }["params"].asJsonObject["buyer_uid"].asString

    @Test
    @Config(instrumentedPackages = ["sandbox.vungle.fullscreen"])
    fun interstitialAndRewardedLoadFromTheirServerBidAndShow() {
        VungleAds.clickedPlacements += "VUNGLE_ITT"
        XMediatorAds.interstitial.addListener(recorder)
        XMediatorAds.interstitial.load("vungle-interstitial")
        awaitEvent("loaded vungle-interstitial")
        assertTrue(bidToken().startsWith("vungle-app-1:"))
        XMediatorAds.interstitial.show("vungle-interstitial", activity)
        awaitEvent("dismissed vungle-interstitial")
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed").map { "$it vungle-interstitial" }, events)

        events.clear()
        XMediatorAds.rewarded.addListener(recorder)
        XMediatorAds.rewarded.load("vungle-rewarded")
        awaitEvent("loaded vungle-rewarded")
        XMediatorAds.rewarded.show("vungle-rewarded", activity)
        awaitEvent("dismissed vungle-rewarded")
        assertEquals(
            listOf("loaded", "showed", "impression", "earnedReward", "dismissed").map { "$it vungle-rewarded" },
            events.filter { it.endsWith(" vungle-rewarded") }
        )
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.vungle.banner"])
    fun bannerLoadsFromItsServerBidAndIsClicked() {
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
        VungleAds.clickedPlacements += "VUNGLE_BANNER"
        XMediatorAds.banner.apply {
            addListener(recorder)
            create("vungle-banner", Banner.Size.Phone)
            activity.addContentView(getView("vungle-banner"), ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            load("vungle-banner")
        }
        awaitEvent("clicked vungle-banner")
        assertEquals("loaded vungle-banner", events.first())
        assertTrue(bidToken().startsWith("vungle-app-1:"))
    }
}
