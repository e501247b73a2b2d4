/*
 * Applies the AppLovin tests' approach to Meta, collecting callbacks through NetworkAdEvents
 * instead of a recorder. Before each test AdStandIn is reset and StandInSdk is pointed at a fresh
 * StandInBackend, which is stopped afterwards, and each test has its own instrumented package. The
 * first test also inspects the waterfall request to find Meta's bid. The second checks that a
 * child-directed start leaves Meta uninitialized and fails the load.
 */
package com.drabenex.xmediator.mediation.facebook

import android.app.Activity
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.mediation.NetworkAdEvents
import com.facebook.ads.AdStandIn
import com.facebook.ads.AudienceNetworkAds
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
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
    /**
     * JUnit builds a new test instance per test, so each test gets its own NetworkAdEvents and
     * event lists never mix between tests.
     */
    private val ads = NetworkAdEvents()

    @Before
    fun pointAtBackend() {
        AdStandIn.reset()
        StandInSdk.pointAt(backend, activity.application)
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    @Config(instrumentedPackages = ["sandbox.meta.fullscreen"])
    fun interstitialFromItsServerBidAndRewardedLoadAndShow() {
        assertTrue(StandInSdk.startWith(activity, "app-key-smallnets") is InitResult.Success)
        // The clicked event expected for the interstitial relies on this placement being in
        // clickedPlacements.
        AdStandIn.clickedPlacements += "META_ITT"
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), ads.loadAndShowInterstitial("meta-interstitial", activity))
        // Among the client bids of the last waterfall request, single picks the one named meta and
        // fails if there is none or more than one.
        val bid = backend.requestsTo(StandInBackend.WATERFALL).last().json()!!["bidding_results"].asJsonArray
            .map { it.asJsonObject }.single { it["name"].asString == "meta" }
        // The bid's params carry the token as buyer_uid; only its meta-token: prefix is checked,
        // not the rest.
        assertTrue(bid.toString(), bid["params"].asJsonObject["buyer_uid"].asString.startsWith("meta-token:"))
        // The rewarded reuses the same listener; its own placement id keeps its events apart from
        // the interstitial's.
        assertEquals(listOf("loaded", "showed", "impression", "earnedReward", "dismissed"), ads.loadAndShowRewarded("meta-rewarded", activity))
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.meta.childdirected"])
    fun aChildDirectedUserIsRefused() {
        var init: InitResult? = null
        // startWith is called directly because the child-directed flag travels in InitSettings;
        // any init result ends the wait.
        XMediatorAds.startWith(activity, "app-key-smallnets", InitSettings(consentInformation = ConsentInformation(isChildDirected = true))) { init = it }
        StandInSdk.awaitMain { init != null }
        var failure: Pair<LoadError, LoadResult?>? = null
        // Rewarded.create gives a listener that receives the LoadResult together with the failure,
        // which the facade helpers do not expose.
        Rewarded.create("meta-rewarded").apply {
            listener = object : Rewarded.Listener {
                override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { failure = loadError to loadResult }
            }
            load()
        }
        StandInSdk.awaitMain { failure != null }

        // The refusal shows up as an ordinary NoFill whose single instance failed, while
        // AudienceNetworkAds is left uninitialized.
        assertEquals(LoadError.NoFill, failure!!.first)
        val instance = failure!!.second!!.instances.single() as InstanceResult.Failure
        assertTrue(instance.toString(), instance.toString().contains("100200"))
        assertFalse(AudienceNetworkAds.isInitialized(activity))
    }
}
