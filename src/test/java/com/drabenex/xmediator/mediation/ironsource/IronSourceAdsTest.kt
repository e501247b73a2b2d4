/*
 * Every test begins after startSdk has reset IronSourceAds and IronSource, set the process
 * lifecycle to RESUMED, pointed StandInSdk at the backend and required startWith to succeed. Test
 * bodies act through the XMediatorAds facades or Rewarded.create. They wait with
 * StandInSdk.awaitMain on entries in the shared events list, then assert on that list, on isReady,
 * on the IronSource object's fields or on the waterfall requests the backend recorded. stopBackend
 * runs after each test.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.ironsource.mediationsdk.IronSource
import com.unity3d.ironsourceads.IronSourceAds
import com.unity3d.ironsourceads.banner.BannerAdView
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
 * The ironSource network from the program's start: startWith against the stand-in backend's
 * ironSource app, then loads and shows through XMediatorAds and the ironSource stand-ins. Each test
 * has a sandbox of its own, so the SDK's process-wide state starts fresh.
 */
@RunWith(RobolectricTestRunner::class)
class IronSourceAdsTest {
    private val backend = StandInBackend()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val events = mutableListOf<String>()

    /**
     * One object serves as the rewarded, interstitial and banner listener. Entries carry no
     * placement id, so each test loads only one placement into it.
     */
    private val recorder = object : InterstitialAds.Listener, RewardedAds.Listener, BannerAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) { events += "loaded" }
        override fun onShowed(placementId: String) { events += "showed" }
        override fun onImpression(placementId: String, impressionData: ImpressionData) { events += "impression" }
        override fun onClicked(placementId: String) { events += "clicked" }
        override fun onDismissed(placementId: String) { events += "dismissed" }
        override fun onFailedToShow(placementId: String, showError: ShowError) { events += "failedToShow $showError" }
        override fun onEarnedReward(placementId: String) { events += "earnedReward" }
    }

    @Before
    fun startSdk() {
        IronSourceAds.reset()
        IronSource.reset()
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
        StandInSdk.pointAt(backend, activity.application)
        // The start is asserted in setup, so every test body begins with a started SDK.
        assertTrue(StandInSdk.startWith(activity, "app-key-ironsource") is InitResult.Success)
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    @Config(instrumentedPackages = ["sandbox.ironsource.rewarded"])
    fun demandOnlyRewardedInstanceLoadsShowsAndRewards() {
        val rewarded = XMediatorAds.rewarded
        rewarded.addListener(recorder)
        rewarded.load("rewarded-is")
        StandInSdk.awaitMain { "loaded" in events }
        // isReady is checked after the loaded callback, showing that the facade holds the ad and
        // not only that a callback fired.
        assertTrue(rewarded.isReady("rewarded-is"))

        // This instance id is added to clickedInstances before the show; that is why "clicked" is
        // expected between impression and earnedReward.
        IronSource.clickedInstances += "7001"
        rewarded.show("rewarded-is", activity)
        StandInSdk.awaitMain { "dismissed" in events }

        assertEquals(listOf("loaded", "showed", "impression", "clicked", "earnedReward", "dismissed"), events)
        // Checks the mediationType value that ended up on IronSource.
        assertEquals("xmediator", IronSource.mediationType)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.ironsource.bidding"])
    fun interstitialWonThroughServerBiddingLoadsFromItsMarkupAndShows() {
        val interstitial = XMediatorAds.interstitial
        interstitial.addListener(recorder)
        interstitial.load("interstitial-is-bid")
        StandInSdk.awaitMain { "loaded" in events }

        // The last waterfall request carries the bidding results sent with this load; single
        // requires exactly one ironsource entry, and its buyer_uid is the bid token.
        val request = backend.requestsTo(StandInBackend.WATERFALL).last().json()!!
        val token = request["bidding_results"].asJsonArray.map { it.asJsonObject }
            .single { it["name"].asString == "ironsource" }["params"].asJsonObject["buyer_uid"].asString
        // The token itself is the failure message, so a wrong prefix is printed in full.
        assertTrue(token, token.startsWith("is-app-key-1:"))
        assertTrue(interstitial.isReady("interstitial-is-bid"))

        interstitial.show("interstitial-is-bid", activity)
        StandInSdk.awaitMain { "dismissed" in events }
        assertEquals(listOf("loaded", "showed", "impression", "dismissed"), events)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.ironsource.banner"])
    fun demandOnlyBannerInstanceLoadsIntoTheLayoutAndCountsItsImpression() {
        val banner = XMediatorAds.banner
        banner.addListener(recorder)
        banner.create("banner-is", Banner.Size.Phone)
        // The banner view is attached to the activity before load, so the loaded ad goes into a
        // laid-out view.
        activity.addContentView(banner.getView("banner-is"), ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        banner.load("banner-is")
        // Waiting on the impression covers the load too; the log must then be exactly loaded
        // followed by impression, with no click.
        StandInSdk.awaitMain { "impression" in events }

        assertEquals(listOf("loaded", "impression"), events)
        val container = banner.getView("banner-is") as ViewGroup
        // The facade's view holds a wrapper whose first child is expected to be the network's
        // BannerAdView.
        assertTrue((container.getChildAt(0) as ViewGroup).getChildAt(0) is BannerAdView)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.ironsource.same"])
    fun aDemandOnlyInstanceHeldByALoadedAdIsNotLoadedAgainForAnotherPlacement() {
        XMediatorAds.rewarded.addListener(recorder)
        // The first placement loads and holds its instance; the second placement below must then
        // fail with NoFill, and the first ad must stay ready.
        XMediatorAds.rewarded.load("rewarded-is")
        StandInSdk.awaitMain { "loaded" in events }

        // Set by the failure callback; awaitMain polls it, and null means no failure has arrived
        // yet.
        var error: LoadError? = null
        Rewarded.create("rewarded-is-same").apply {
            listener = object : Rewarded.Listener {
                override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { error = loadError }
            }
            load()
        }
        StandInSdk.awaitMain { error != null }

        assertEquals(LoadError.NoFill, error)
        assertTrue(XMediatorAds.rewarded.isReady("rewarded-is"))
    }
}
