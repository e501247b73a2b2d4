/*
 * Exercises the ad repository from startWith onwards through StandInBackend. Before each test,
 * pointAtBackend resets UnityAds, points the SDK at the backend and adds the recorder. Each test
 * then starts with an app key whose init answer carries the settings under test, either through
 * start and startFilled or directly. The tests check the waterfall requests, the sent events, and
 * ServiceLocator's adPromiseCache and adRepositoryMetrics. setOnline switches the device's
 * connectivity, which the filler follows, and waitFor keeps the main looper running for a fixed
 * time so that retries and periodic SdkState events can be timed.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.unity3d.ads.UnityAds
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.drabenex.xmediator.core.domain.adprovider.adrepository.iaf.IAFBackgroundActivity
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.XMediatorAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The ad repository from the program's start: the stand-in backend's init answer for
 * "app-key-repo" carries repository settings for interstitials (one eager fill-on-close placement, one
 * cached ad; its other placement is outside them), so init starts the interstitial filler, which loads
 * through the waterfall into the format's cache.
 */
@RunWith(RobolectricTestRunner::class)
class AdRepositoryTest {
    private val backend = StandInBackend()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val events = mutableListOf<String>()

    /**
     * Each callback is recorded as "<event> <placement>", the form in which tests search events.
     */
    private val recorder = object : InterstitialAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) { events += "loaded $placementId" }
        override fun onShowed(placementId: String) { events += "showed $placementId" }
        override fun onImpression(placementId: String, impressionData: ImpressionData) { events += "impression $placementId" }
        override fun onDismissed(placementId: String) { events += "dismissed $placementId" }
        override fun onFailedToShow(placementId: String, showError: ShowError) { events += "failedToShow $placementId $showError" }
    }

    @Before
    fun pointAtBackend() {
        UnityAds.reset()
        StandInSdk.pointAt(backend, activity.application)
        XMediatorAds.interstitial.addListener(recorder)
    }

    /** Starts the SDK online: the app's toggles make it follow the device's connectivity. */
    private fun start() {
        // The device goes online before startWith, so the first fill is not held waiting for
        // connectivity.
        setOnline(true)
        assertTrue(StandInSdk.startWith(activity, "app-key-repo") is InitResult.Success)
    }

    /** Starts the SDK and waits until the filler has filled the eager placement. */
    private fun startFilled(): InterstitialAds {
        start()
        // isReady for the eager placement turns true with no load call from the test, once the
        // filler's waterfall has succeeded.
        StandInSdk.awaitMain { XMediatorAds.interstitial.isReady("interstitial-r") }
        return XMediatorAds.interstitial
    }

    private fun setOnline(online: Boolean) = StandInSdk.setOnline(activity, online)

    /** Runs the main looper for [millis]. */
    private fun waitFor(millis: Long) {
        // The deadline is fixed before waiting starts, so the looper runs for at least millis
        // however long each poll takes.
        val until = System.currentTimeMillis() + millis
        StandInSdk.awaitMain { System.currentTimeMillis() >= until }
    }

    @After
    fun stopBackend() = backend.stop()

    private fun waterfalls() = backend.requestsTo(StandInBackend.WATERFALL).size

    @Test
    @Config(instrumentedPackages = ["sandbox.adrepo.fill"])
    fun repositoryFillsAnInterstitialPlacementAfterInitAndServesTheShowFromItsCache() {
        // No load call from the host: the eager placement is filled and served from the cache.
        val interstitial = startFilled()
        assertTrue(interstitial.isReady("interstitial-r"))
        // So far there is exactly one waterfall request, the filler's fill.
        assertEquals(1, waterfalls())
        // An ad opportunity (XMediatorAds.eventTracker) reports the cached placement ready.
        XMediatorAds.eventTracker.track(AdOpportunityEvent.interstitial("level_end"))
        StandInSdk.awaitMain { "AdOpportunity" in backend.eventNames() }
        val opportunity = backend.requestsTo(StandInBackend.EVENTS).flatMap { it.json()!!["events"].asJsonArray }
            .map { it.asJsonObject }.single { it["name"].asString == "AdOpportunity" }
        // ad_space, is_ready and ready_placements are joined into one string so that a mismatch
        // shows all three values.
        assertEquals("level_end/true/[\"interstitial-r\"]", "${opportunity["ad_space"].asString}/${opportunity["is_ready"]}/${opportunity["ready_placements"]}")

        interstitial.show("interstitial-r", activity)
        StandInSdk.awaitMain { "dismissed interstitial-r" in events }
        // take(4) ignores whatever follows the dismiss, such as the refill's loaded entry.
        assertEquals(listOf("loaded", "showed", "impression", "dismissed").map { "$it interstitial-r" }, events.take(4))

        // The show took the cached ad: the filler loads the placement again.
        StandInSdk.awaitMain { waterfalls() >= 2 }
        assertTrue(waterfalls() >= 2)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.adrepo.placements"])
    fun onlyConfiguredPlacementsLoadFromTheCacheAndAFillOnClosePlacementRefillsAfterItsClose() {
        val interstitial = startFilled()
        // "interstitial-direct" is outside the repository's config: it loads its own waterfall, and its
        // ad (of a higher eCPM) stays out of the cache, which keeps the configured placement's ad.
        interstitial.load("interstitial-direct")
        StandInSdk.awaitMain { "loaded interstitial-direct" in events }
        // The x3m-placement-id header tells which placement each waterfall request was made for.
        val placements = { backend.requestsTo(StandInBackend.WATERFALL).map { it.header("x3m-placement-id") } }
        assertEquals(listOf("interstitial-r", "interstitial-direct"), placements())
        assertEquals(listOf("interstitial-r"), ServiceLocator.adPromiseCache.getOrCreate(AdFormat2.itt).allInstances.map { it.placement.placementId })

        // "interstitial-r" is fill-on-close: the show takes its cached ad, but the placement loads again
        // only after the ad's close, which the main looper holds back here for a second.
        interstitial.show("interstitial-r", activity)
        // The looper cannot run while this thread sleeps, so the count that follows still sees
        // only the first fill's request.
        Thread.sleep(1000)
        assertEquals(1, placements().count { it == "interstitial-r" })
        // The second request for interstitial-r has to follow the dismiss.
        StandInSdk.awaitMain { "dismissed interstitial-r" in events && placements().count { it == "interstitial-r" } == 2 }
        assertEquals(2, placements().count { it == "interstitial-r" })
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.adrepo.retry"])
    fun failedFillRetriesWithGrowingBackoffAndHoldsItsRetryWhileOffline() {
        // With the Unity placement in failingPlacements, every fill attempt fails, which drives
        // the retries.
        UnityAds.failingPlacements += "Interstitial_Android"
        start()
        // Each load fails: the filler retries after the settings' backoff, 300 ms doubling up to 1200 ms
        // (the first wait also holds the first load, which starts the network).
        val sent = mutableListOf<Long>()
        // Each newly seen waterfall request gets a timestamp, one per request; four stamps give
        // three waits.
        StandInSdk.awaitMain {
            repeat(waterfalls() - sent.size) { sent += System.currentTimeMillis() }
            sent.size >= 4
        }
        val waits = sent.zipWithNext { a, b -> b - a }
        // The expected waits are at least 300, then 600 (kept under 1190 to tell it from the cap),
        // then the 1200 cap.
        assertTrue("waits $waits", waits[0] >= 300L && waits[1] in 600L..1190L && waits[2] >= 1200L)

        // Offline, the retry waits: no load is attempted until the network is back.
        val attempts = ServiceLocator.adRepositoryMetrics.policyFor(AdFormat2.itt).requests
        setOnline(false)
        // The first 300 ms let an attempt already under way be counted before the offline baseline
        // is taken.
        waitFor(300)
        val attemptsOffline = attempts.get()
        waitFor(2500)
        // 2.5 s is longer than two full 1200 ms backoffs, so a retry that was not held back would
        // have raised the count.
        assertEquals(attemptsOffline, attempts.get())
        setOnline(true)
        // Once the device is back online, a new attempt follows.
        StandInSdk.awaitMain { attempts.get() > attemptsOffline }
        assertTrue(attempts.get() > attemptsOffline)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.adrepo.state"])
    fun sdkStateEmitterSendsItsPeriodicSdkStateEventsWithTheRepositoryMetrics() {
        // The app's toggles start the emitter at init: every second, at most twice.
        start()
        // SdkState events are gathered from every EVENTS request, each of which holds an events
        // array.
        val sdkStates = {
            backend.requestsTo(StandInBackend.EVENTS).flatMap { it.json()!!.getAsJsonArray("events") }
                .map { it.asJsonObject }.filter { it.get("name")?.asString == "SdkState" }
        }
        StandInSdk.awaitMain { sdkStates().size >= 2 }
        // A further 1.5 s of running checks that no third state is sent beyond the two expected.
        waitFor(1500)

        val states = sdkStates().map { it.getAsJsonObject("state") }
        // The s values of the states must be exactly 1 and then 2.
        assertEquals(listOf(1, 2), states.map { it.get("s").asInt })
        // The interstitial repository's metrics: its one cached ad, filled by one waterfall.
        val interstitial = states.last().getAsJsonObject("ar").getAsJsonObject("act").getAsJsonObject("itt")
        assertEquals(1, interstitial.get("co").asInt)
        assertEquals("interstitial-r", interstitial.getAsJsonObject("cache").getAsJsonArray("i")[0].asJsonObject.get("pid").asString)
        assertEquals(1, interstitial.getAsJsonObject("wf").get("f").asInt)
        // Its configuration keeps the placement's flags from the init: single load, fill on close.
        val placement = interstitial.getAsJsonObject("cfg").getAsJsonArray("pl_e")[0].asJsonObject
        // Both flags are compared together as one string of their JSON values.
        assertEquals("true/true", "${placement["sl"]}/${placement["foc"]}")
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.adrepo.iaf"])
    fun iafPlacementShowsItsSequenceOfFullscreenAdsAsOneShow() {
        // app-key-iaf: the interstitial's IAF rule shows its ad, then the rewarded format's ad.
        setOnline(true)
        assertTrue(StandInSdk.startWith(activity, "app-key-iaf") is InitResult.Success)
        val interstitial = XMediatorAds.interstitial
        val rewardedCache = ServiceLocator.adPromiseCache.getOrCreate(AdFormat2.rew)
        // The IAF sequence uses both formats, so the interstitial and the rewarded cache must both
        // be filled before the show.
        StandInSdk.awaitMain { interstitial.isReady("interstitial-iaf") && rewardedCache.getBest() != null }
        val rewardedWaterfalls = { backend.requestsTo(StandInBackend.WATERFALL).count { it.header("x3m-placement-id") == "rewarded-iaf" } }
        // This baseline of rewarded-iaf requests lets a later rise show that the rewarded ad was
        // taken from the cache.
        val rewardedLoads = rewardedWaterfalls()

        interstitial.show("interstitial-iaf", activity)
        // The sequence starts its background activity, whose start lets the first ad show.
        StandInSdk.awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        // Robolectric records the started intent instead of launching it, so the background
        // activity is built here to run its lifecycle.
        val background = Robolectric.buildActivity(IAFBackgroundActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        StandInSdk.awaitMain { "dismissed interstitial-iaf" in events && rewardedWaterfalls() > rewardedLoads }

        // The rewarded ad was shown after the interstitial (its filler loads again), as one show with
        // one dismiss to the host, which the finished background activity let through.
        assertTrue(rewardedWaterfalls() > rewardedLoads)
        assertEquals(listOf("loaded", "showed", "impression", "dismissed").map { "$it interstitial-iaf" }, events.take(4))
        assertTrue(background.isFinishing)
        // The interstitial's repository metrics carry its IAF rule from the init.
        val iaf = ServiceLocator.adRepositoryMetrics.currentSnapshot()!!.metrics.entries.single { "${it.key}" == "${AdFormat2.itt}" }.value.configuration.iaf
        // The sequence lists the formats in show order: itt, then rew.
        assertEquals("[itt, rew]", "${iaf!!.rules.single().sequence}")
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.adrepo.events"])
    fun clickAndRewardEventsCarryTheirShowTimingsAndTheCachedAdCounts() {
        startFilled()
        // A rewarded ad of its own waterfall, clicked, while the repository holds its interstitial.
        val rewardedEvents = mutableListOf<String>()
        // A separate list keeps the rewarded callbacks apart from the interstitial recorder's
        // events.
        XMediatorAds.rewarded.addListener(StandInSdk.FullscreenRecorder(rewardedEvents))
        XMediatorAds.rewarded.load("rewarded-r")
        StandInSdk.awaitMain { "loaded rewarded-r" in rewardedEvents }
        UnityAds.clickedPlacements += "Rewarded_Android"
        XMediatorAds.rewarded.show("rewarded-r", activity)
        StandInSdk.awaitMain { backend.eventNames().containsAll(listOf("Clicked", "EarnedReward")) }

        val sent = backend.requestsTo(StandInBackend.EVENTS).flatMap { it.json()!!["events"].asJsonArray }.map { it.asJsonObject }
        // Each of the two events must be sent exactly once and carry show_delay, a count co of 1
        // under sns ar itt, and a session_id in stats.
        for (name in listOf("Clicked", "EarnedReward")) {
            val event = sent.single { it["name"].asString == name }
            assertTrue(name, event.getAsJsonObject("show_details").has("show_delay"))
            assertEquals(name, 1, event.getAsJsonObject("sns").getAsJsonObject("ar").getAsJsonObject("itt")["co"].asInt)
            // The load's refill metrics (stats) name the session.
            assertTrue(name, event.getAsJsonObject("stats").has("session_id"))
        }
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.adrepo.report"])
    fun waterfallRequestsReportTheCachedAdsAsTheCacheReportSettingsCapThem() {
        // "app-key-cache-report" caches the ads of two placements of one partner and reports at most one
        // ad a partner (its "ar" "cre" settings) in main-phase requests.
        setOnline(true)
        assertTrue(StandInSdk.startWith(activity, "app-key-cache-report") is InitResult.Success)
        // Both placements' ads must be cached before the direct load, so that the direct load's
        // request reports them.
        StandInSdk.awaitMain { ServiceLocator.adPromiseCache.getOrCreate(AdFormat2.itt).allInstances.size == 2 }
        XMediatorAds.interstitial.load("interstitial-direct")
        StandInSdk.awaitMain { "loaded interstitial-direct" in events }

        val cache = { placementId: String -> backend.requestsTo(StandInBackend.WATERFALL).first { it.header("x3m-placement-id") == placementId }.json()!!["cache"].toString() }
        // interstitial-a's first request went out before anything was cached, so its cache report
        // is empty.
        assertEquals("""{"ar":{"size":0,"instances":[]}}""", cache("interstitial-a"))
        // Two ads are cached (size 2), but both come from one partner, unity, so the cap lets only
        // one instance be listed.
        assertEquals("""{"ar":{"size":2,"instances":[{"i":"interstitial-a-unity-0","p":"unity","c":4.0,"pr":0,"pid":"interstitial-a"}]}}""", cache("interstitial-direct"))
    }
}
