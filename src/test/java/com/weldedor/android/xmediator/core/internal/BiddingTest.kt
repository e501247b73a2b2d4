/*
 * Each test starts the SDK through StandInSdk with the bidding app key and registers one recorder
 * for interstitial and rewarded loads. It then drives loads or shows through XMediatorAds. The
 * recorder appends every LoadResult, and the helpers wait on the main looper until a new one
 * arrives before reading it. What the SDK sent is read back from the backend's recorded requests:
 * bidding results from the last waterfall request, next-phase requests, and events.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.google.gson.JsonObject
import com.unity3d.ads.UnityAds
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
 * Bidding from the program's start: startWith against the stand-in backend's bidding app (Unity as a
 * server bidder, and a bidder whose network class is gone), then loads through XMediatorAds. Each test
 * has a sandbox of its own, so the SDK's process-wide state starts fresh.
 */
@RunWith(RobolectricTestRunner::class)
class BiddingTest {
    private val backend = StandInBackend()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    /**
     * The tests compare this list's size before and after a load to spot the new result.
     */
    private val loaded = mutableListOf<LoadResult>()

    /**
     * Only onLoaded is overridden, so one object can be added to both the interstitial and the
     * rewarded listener lists.
     */
    private val recorder = object : InterstitialAds.Listener, RewardedAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) { loaded += loadResult }
    }

    @Before
    fun startSdk() {
        UnityAds.reset()
        StandInSdk.pointAt(backend, activity.application)
        assertTrue(StandInSdk.startWith(activity, "app-key-bidding") is InitResult.Success)
        XMediatorAds.interstitial.addListener(recorder)
        XMediatorAds.rewarded.addListener(recorder)
    }

    @After
    fun stopBackend() = backend.stop()

    private fun loadInterstitial(placementId: String): LoadResult {
        // The count is taken before load, so the wait ends on this load's result and not on an
        // earlier one.
        val count = loaded.size
        XMediatorAds.interstitial.load(placementId)
        StandInSdk.awaitMain { loaded.size > count }
        return loaded.last()
    }

    /** The bidding results the last waterfall request carried, by bidder name. */
    private fun biddingResults(): Map<String, JsonObject> =
        backend.requestsTo(StandInBackend.WATERFALL).last().json()!!["bidding_results"].asJsonArray
            .map { it.asJsonObject }.associateBy { it["name"].asString }

    @Test
    @Config(instrumentedPackages = ["sandbox.bidding.server"])
    fun unityServerBidTokenGoesWithTheWaterfallRequestAndTheBidInstanceLoads() {
        val success = loadInterstitial("interstitial-bid").successResultOrNull()!!

        // The Unity token travels as params.buyer_uid of the unity bidding result; only its prefix
        // is checked.
        val token = biddingResults().getValue("unity")["params"].asJsonObject["buyer_uid"].asString
        assertTrue(token, token.startsWith("5550004:"))
        assertEquals("interstitial-bid-unity-1", success.information.id)
        assertEquals(8.0f, success.ecpm)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.bidding.next"])
    fun aWaterfallWhoseInstancesFailGoesOnWithTheNextPhase() {
        // With this placement failing, exactly one WATERFALL_NEXT request is expected, naming the
        // second phase and carrying the failed instance's error_code.
        UnityAds.failingPlacements += "Rewarded_First"
        XMediatorAds.rewarded.load("rewarded-phases")
        StandInSdk.awaitMain { loaded.isNotEmpty() }

        val next = backend.requestsTo(StandInBackend.WATERFALL_NEXT).single().json()!!
        assertEquals("second", next["next_phase"].asJsonObject["name"].asString)
        assertTrue(next["waterfall_result"].asJsonArray.single().asJsonObject.has("error_code"))
        assertEquals("second-unity-0", loaded.single().successResultOrNull()!!.information.id)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.bidding.cache"])
    fun aCachedServerBidInstanceServesTheNextLoadWhenTheWaterfallAboveItFails() {
        val first = loadInterstitial("interstitial-cache")
        assertEquals("interstitial-cache-unity-0", first.successResultOrNull()!!.information.id)

        // The show's dismissal reloads the placement; its waterfall's top instance now fails.
        UnityAds.failingPlacements += "Interstitial_Top"
        XMediatorAds.interstitial.show("interstitial-cache", activity)
        // Waits for a second LoadResult, the one produced by the reload after dismissal.
        StandInSdk.awaitMain { loaded.size > 1 }

        val second = loaded.last()
        assertEquals("interstitial-cache-unity-1", second.successResultOrNull()!!.information.id)
        // Events reach the backend on their own requests, so the wait goes on until a second
        // MatchedRequest has arrived.
        StandInSdk.awaitMain { backend.eventNames().count { it == "MatchedRequest" } > 1 }
        val matched = backend.requestsTo(StandInBackend.EVENTS).flatMap { it.json()!!["events"].asJsonArray }
            .map { it.asJsonObject }.single { it["name"].asString == "MatchedRequest" && it["waterfall_id"].asString == second.waterfallId }
        // The second waterfall's winning instance records the first waterfall as its origin, which
        // shows that it was served from the earlier load's cache.
        assertEquals(first.waterfallId, matched["winning_instance"].asJsonObject["origin"].asJsonObject["waterfall_id"].asString)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.bidding.failed"])
    fun aFailingBidderIsLeftOutAndTheWaterfallStillLoads() {
        val result = loadInterstitial("interstitial-bid")

        // The gone bidder's result is still reported, with an error_code, but none of the loaded
        // instances bears its name.
        assertTrue(biddingResults().getValue("gone").has("error_code"))
        assertFalse(result.instances.any { it.information.name == "gone" })
        assertTrue(result.isSuccessful)
    }

    /** A Unity instance's adm_url on a markup server other than the backend is fetched there, with host switching on. */
    @Test
    @Config(instrumentedPackages = ["sandbox.bidding.markup"])
    fun aUnityInstanceFetchesItsMarkupFromItsOwnServer() {
        val markupServer = StandInBackend()
        // The markup server's URL becomes the backend's adStringBase, and exactly one adstring
        // request must reach that second server.
        backend.adStringBase = markupServer.start()

        assertTrue(loadInterstitial("interstitial-markup").isSuccessful)
        assertEquals(1, markupServer.requestsTo("adstring/1.5").size)
        markupServer.stop()
    }
}
