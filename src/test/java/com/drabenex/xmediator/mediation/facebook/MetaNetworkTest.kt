package com.drabenex.xmediator.mediation.facebook

import android.app.Activity
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.facebook.ads.AdStandIn
import com.facebook.ads.AudienceNetworkAds
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.api.XMediatorAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The Meta Audience Network from the program's start: startWith with the stand-in backend's
 * small-networks app key; the interstitial is a server bid whose token comes back as its payload, the
 * rewarded a waterfall instance; both load and show through the Meta SDK stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class MetaNetworkTest {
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
    fun pointAtBackend() {
        AdStandIn.reset()
        StandInSdk.pointAt(backend, activity.application)
    }

    @After
    fun stopBackend() = backend.stop()

    private fun awaitEvent(event: String) = StandInSdk.awaitMain { event in events }

    @Test
    @Config(instrumentedPackages = ["sandbox.meta.fullscreen"])
    fun interstitialFromItsServerBidAndRewardedLoadAndShow() {
        assertTrue(StandInSdk.startWith(activity, "app-key-smallnets") is InitResult.Success)
        AdStandIn.clickedPlacements += "META_ITT"
        XMediatorAds.interstitial.addListener(recorder)
        XMediatorAds.interstitial.load("meta-interstitial")
        awaitEvent("loaded meta-interstitial")
        XMediatorAds.interstitial.show("meta-interstitial", activity)
        awaitEvent("dismissed meta-interstitial")
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed").map { "$it meta-interstitial" }, events)
        val bid = backend.requestsTo(StandInBackend.WATERFALL).last().json()!!["bidding_results"].asJsonArray
            .map { it.asJsonObject }.single { it["name"].asString == "meta" }
        assertTrue(bid.toString(), bid["params"].asJsonObject["buyer_uid"].asString.startsWith("meta-token:"))

        events.clear()
        XMediatorAds.rewarded.addListener(recorder)
        XMediatorAds.rewarded.load("meta-rewarded")
        awaitEvent("loaded meta-rewarded")
        XMediatorAds.rewarded.show("meta-rewarded", activity)
        awaitEvent("dismissed meta-rewarded")
        assertEquals(
            listOf("loaded", "showed", "impression", "earnedReward", "dismissed").map { "$it meta-rewarded" },
            events.filter { it.endsWith(" meta-rewarded") }
        )
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.meta.childdirected"])
    fun aChildDirectedUserIsRefused() {
        var init: InitResult? = null
        XMediatorAds.startWith(activity, "app-key-smallnets", InitSettings(consentInformation = ConsentInformation(isChildDirected = true))) { init = it }
        StandInSdk.awaitMain { init != null }
        var failure: Pair<LoadError, LoadResult?>? = null
        Rewarded.create("meta-rewarded").apply {
            listener = object : Rewarded.Listener {
                override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { failure = loadError to loadResult }
            }
            load()
        }
        StandInSdk.awaitMain { failure != null }

        assertEquals(LoadError.NoFill, failure!!.first)
        val instance = failure!!.second!!.instances.single() as InstanceResult.Failure
        assertTrue(instance.toString(), instance.toString().contains("100200"))
        assertFalse(AudienceNetworkAds.isInitialized(activity))
    }
}
