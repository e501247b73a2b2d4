/*
 * Each test calls startAndLoad, which resets UnityAds, starts the SDK with an app key whose init
 * answer holds the settings under test, and loads an interstitial. The test then shows the ad
 * through showAtLevelEnd and checks the callbacks, StandInBackend's requests and the repositories
 * in ServiceLocator. The recorder keeps only bare event names, so the tests compare short lists.
 * Capped states are polled with awaitMain instead of being read right after a show, because the
 * tests wait for them to change.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.google.gson.JsonObject
import com.unity3d.ads.UnityAds
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import com.weldedor.android.xmediator.core.internal.SessionInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Impressions from the program's start: a shown interstitial is recorded (impressions table,
 * lifetime stats and the session stats' report of the settings' time frame sent with the next
 * waterfall request), and capping rules the init carries count
 * the recorded impressions of their ad space, or read the session stats (the current session's
 * impressions, the stored sessions).
 */
@RunWith(RobolectricTestRunner::class)
class ImpressionsTest {
    private val backend = StandInBackend()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val events = mutableListOf<String>()

    /**
     * Only the callbacks the tests check are overridden; failedToShow keeps the error's text so
     * that capping rule names can be matched in it.
     */
    private val recorder = object : InterstitialAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) { events += "loaded" }
        override fun onImpression(placementId: String, impressionData: ImpressionData) { events += "impression" }
        override fun onDismissed(placementId: String) { events += "dismissed" }
        override fun onFailedToShow(placementId: String, showError: ShowError) { events += "failedToShow $showError" }
    }

    @After
    fun stopBackend() = backend.stop()

    private fun startAndLoad(appKey: String, placementId: String): InterstitialAds {
        UnityAds.reset()
        StandInSdk.pointAt(backend, activity.application)
        assertTrue(StandInSdk.startWith(activity, appKey) is InitResult.Success)
        return XMediatorAds.interstitial.apply {
            addListener(recorder)
            load(placementId)
        }
    }

    /** Shows [placementId] in the ad space "level-end" once it is ready; the callbacks of the show. */
    private fun showAtLevelEnd(placementId: String): List<String> {
        StandInSdk.awaitMain { XMediatorAds.interstitial.isReady(placementId) }
        // events is cleared once the ad is ready, so the list holds only this show's callbacks; a
        // reload's loaded entry is filtered out on return.
        events.clear()
        XMediatorAds.interstitial.show(placementId, activity, "level-end")
        // A show ends either in dismissed or in a failedToShow entry; waiting for either one keeps
        // a refused show from stalling the wait.
        StandInSdk.awaitMain { "dismissed" in events || events.any { it.startsWith("failedToShow") } }
        return events.filter { it != "loaded" }
    }

    /**
     * Reads the lts object of the waterfall request at index request; the result is null when that
     * request has no JSON body or no lts member.
     */
    private fun lifetimeStats(request: Int): JsonObject? =
        backend.requestsTo(StandInBackend.WATERFALL)[request].json()?.getAsJsonObject("lts")

    @Test
    @Config(instrumentedPackages = ["sandbox.impressions.recorded"])
    fun shownImpressionIsRecordedAndTheNextWaterfallCarriesIt() {
        startAndLoad("app-key-known", "interstitial-1")
        StandInSdk.awaitMain { "loaded" in events }
        // Before any show, the first request carries no interstitial value under fcpm.
        assertNull(lifetimeStats(0)?.getAsJsonObject("fcpm")?.get("interstitial"))

        showAtLevelEnd("interstitial-1")
        // The second waterfall request is the reload after the dismiss, and it is the first to
        // carry the shown impression.
        StandInSdk.awaitMain { backend.requestsTo(StandInBackend.WATERFALL).size == 2 }

        val lts = lifetimeStats(1)
        // Passing lts as the message prints the whole object on failure, and the 0.0 fallback
        // turns a missing value into a failed comparison instead of an exception.
        assertEquals(lts.toString(), 2.5, lts?.getAsJsonObject("fcpm")?.get("interstitial")?.asDouble ?: 0.0, 0.001)
        // app-key-known's settings report the last hour (tfs 3600): this session, with its impression.
        val hour = backend.requestsTo(StandInBackend.WATERFALL)[1].json()?.getAsJsonArray("tfs")?.single()?.asJsonObject
        assertEquals(hour.toString(), 3600, hour?.get("tf")?.asInt)
        assertEquals(hour.toString(), 1, hour?.getAsJsonObject("by_type")?.getAsJsonObject("interstitial")?.get("imp")?.asInt)
        assertNotNull(lts?.getAsJsonObject("tslv")?.get("interstitial"))
        // recorded() evaluates removeStale(emptySet()), and the test expects its result to reach 1
        // once the impression is stored.
        val recorded = { runBlocking { ServiceLocator.impressionsRepository.removeStale(emptySet()) } }
        StandInSdk.awaitMain { recorded() == 1 }
        assertEquals(1, recorded())
    }

    /** The init of app-key-capped caps the interstitial ad space "level-end" at 2 impressions per 3 s (1 s snapshot). */
    @Test
    @Config(instrumentedPackages = ["sandbox.impressions.capping"])
    fun adSpaceCappedAtTwoImpressionsShowsAgainOnceTheWindowHasPassed() {
        val interstitial = startAndLoad("app-key-capped", "interstitial-capped")

        // The rule allows 2 shows per window, so the first two each end with impression and
        // dismissed.
        assertEquals(listOf("impression", "dismissed"), showAtLevelEnd("interstitial-capped"))
        assertEquals(listOf("impression", "dismissed"), showAtLevelEnd("interstitial-capped"))
        StandInSdk.awaitMain { interstitial.isAdSpaceCapped("level-end") }
        assertTrue(interstitial.isAdSpaceCapped("level-end"))
        // A rule on level-end leaves other ad spaces, such as main-menu, uncapped.
        assertFalse(interstitial.isAdSpaceCapped("main-menu"))

        // A third show inside the 3 s window is refused, giving one failedToShow entry that names
        // the rule level-end-2-per-3s.
        val capped = showAtLevelEnd("interstitial-capped")
        assertEquals(1, capped.size)
        assertTrue(capped.single(), capped.single().startsWith("failedToShow") && "level-end-2-per-3s" in capped.single())
        // Its error event names the refused show's ad space (the ad was loaded after the last show) and the rule.
        StandInSdk.awaitMain { "ImpressionError" in backend.eventNames() }
        // Events from every EVENTS request are gathered because the error may arrive in any batch;
        // single fails if ImpressionError was sent more than once.
        val error = backend.requestsTo(StandInBackend.EVENTS).flatMap { it.json()!!["events"].asJsonArray }
            .map { it.asJsonObject }.single { it["name"].asString == "ImpressionError" }
        assertEquals("level-end", error["custom_event_properties"].asJsonObject["app_ad_space"].asString)
        assertEquals("capped_level-end-2-per-3s", error["show_details"].asJsonObject["error"].asString)

        // Once the 3 s window has passed, level-end is uncapped and the same placement shows
        // again.
        StandInSdk.awaitMain { !interstitial.isAdSpaceCapped("level-end") }
        assertEquals(listOf("impression", "dismissed"), showAtLevelEnd("interstitial-capped"))
    }

    /**
     * The init of app-key-session-capped caps interstitials at 2 impressions in the current session
     * (a rule without ad spaces, which the session stats answer) and the ad space "bonus" while the
     * stored sessions are 2 (1 s snapshot).
     */
    @Test
    @Config(instrumentedPackages = ["sandbox.impressions.session"])
    fun sessionStatsRulesCapTheSessionsImpressionsAndCountTheStoredSessions() {
        // A session stored before this start, as a returning user has one.
        ServiceLocator.application = activity.application
        // The earlier session plus the one this start opens make 2 stored sessions, which is what
        // caps bonus.
        runBlocking { ServiceLocator.sessionStatsRepository.insertSession(SessionInfo("earlier-session", 1_000L, 5_000L, 5_000L)) }
        val interstitial = startAndLoad("app-key-session-capped", "interstitial-capped")
        StandInSdk.awaitMain { interstitial.isAdSpaceCapped("bonus") }
        assertTrue(interstitial.isAdSpaceCapped("bonus"))
        assertFalse(interstitial.isAdSpaceCapped("level-end"))

        // These two shows use up the session rule's 2 impressions.
        assertEquals(listOf("impression", "dismissed"), showAtLevelEnd("interstitial-capped"))
        assertEquals(listOf("impression", "dismissed"), showAtLevelEnd("interstitial-capped"))
        // The wait covers the reload too, so the refusal below comes from capping and not from an
        // unloaded placement.
        StandInSdk.awaitMain { "loaded" in events && interstitial.isAdSpaceCapped("level-end") }
        // Even with an ad loaded, isReady reports false once the session limit is reached.
        assertFalse(interstitial.isReady("interstitial-capped"))

        events.clear()
        // Although level-end is passed, the refusal names interstitials-2-per-session, the rule
        // that has no ad spaces.
        interstitial.show("interstitial-capped", activity, "level-end")
        StandInSdk.awaitMain { events.isNotEmpty() }
        assertEquals(listOf("failedToShow ${ShowError.Capped("interstitials-2-per-session")}"), events)
    }
}
