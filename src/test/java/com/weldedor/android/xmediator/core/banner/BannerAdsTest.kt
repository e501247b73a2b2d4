/*
 * Each test follows the same order. startSdk resets UnityAds, forces the process lifecycle to
 * RESUMED and starts the SDK with an app key whose backend answers set up the case.
 * loadShownBanner then registers the shared recorder, creates the placement, attaches its view to
 * the activity's content and loads it. The recorder turns callbacks into strings of the form kind
 * then placement, which tests await and compare by their first word. backend.eventNames() and
 * requestsTo() show what reached the backend. Per-test switches on UnityAds and
 * BannerView.autoRefreshMillis steer the network's answer.
 */
package com.weldedor.android.xmediator.core.banner

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerView
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.internal.AdFormat2
import com.weldedor.android.xmediator.core.internal.CacheEvent
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Banner ads from the program's start: startWith against the stand-in backend, then
 * XMediatorAds.banner (and the core Banner) load the backend's banner placement through the Unity
 * adapter and the Unity stand-in's BannerView, with the app in the foreground. Each test has a
 * sandbox of its own, so the SDK's process-wide state starts fresh.
 */
@RunWith(RobolectricTestRunner::class)
class BannerAdsTest {
    /**
     * One backend per test instance, stopped by stopBackend after each test.
     */
    private val backend = StandInBackend()
    /**
     * Lazy, so the activity is built only when a test first needs it. The first create call in
     * bannerBeforeInitAndUnknownPlacementFail runs before anything touches it.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val events = mutableListOf<String>()
    /**
     * Nullable because an impression's adSpace can be null when none was set.
     */
    private val impressionAdSpaces = mutableListOf<String?>()

    /**
     * Records each callback as its kind followed by the placement id, so tests can compare kinds
     * with substringBefore(' ') or match whole strings.
     */
    private val recorder = object : BannerAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) { events += "loaded $placementId" }
        override fun onImpression(placementId: String, impressionData: ImpressionData) {
            events += "impression $placementId"
            impressionAdSpaces += impressionData.adSpace
        }
        override fun onClicked(placementId: String) { events += "clicked $placementId" }
    }

    private fun startSdk(appKey: String = "app-key-known") {
        UnityAds.reset()
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
        StandInSdk.pointAt(backend, activity.application)
        // startWith must succeed, since a banner created before init throws, as the last test
        // shows.
        assertTrue(StandInSdk.startWith(activity, appKey) is InitResult.Success)
    }

    /** The facade's banner of [placementId] in [adSpace], its view in the activity's layout, loading. */
    private fun loadShownBanner(placementId: String = "banner-1", adSpace: String? = null): BannerAds = XMediatorAds.banner.apply {
        // The listener is added before load, so the loaded callback cannot be missed.
        addListener(recorder)
        create(placementId, Banner.Size.Phone)
        setAdSpace(placementId, adSpace)
        // The view is attached to the content before load so it is on screen. Impressions and
        // refreshes depend on visibility, as the covered and refresh tests show.
        activity.addContentView(getView(placementId), ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        load(placementId)
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    @Config(instrumentedPackages = ["sandbox.banner.load"])
    fun bannerLoadsIntoTheLayoutAndCountsItsImpressionOnceViewable() {
        startSdk()
        val banner = loadShownBanner()
        StandInSdk.awaitMain { "loaded banner-1" in events }
        assertTrue(banner.isReady("banner-1"))
        val container = banner.getView("banner-1") as ViewGroup
        // The container getView returns is the very view added to the activity's content.
        assertSame(activity.findViewById<ViewGroup>(android.R.id.content), container.parent)
        // The network's BannerView sits two levels inside: the container, then an inner ViewGroup,
        // then the network view.
        assertTrue((container.getChildAt(0) as ViewGroup).getChildAt(0) is BannerView)

        StandInSdk.awaitMain { "impression banner-1" in events }
        // Exactly one load followed by one impression; a refresh or a duplicate impression in this
        // window would fail here.
        assertEquals(listOf("loaded", "impression"), events.map { it.substringBefore(' ') })
        // Backend events arrive after the listener callbacks, so they are awaited separately.
        StandInSdk.awaitMain { "Impression" in backend.eventNames() }
        assertTrue("Impression" in backend.eventNames())
    }

    /** app-key-repo-formats lists banner-r in its ad repository settings (ban, eager): init fills the phone banners' cache. */
    @Test
    @Config(instrumentedPackages = ["sandbox.banner.repository"])
    fun repositoryBannerShowsItsCachedAdAndTheCacheRefills() {
        startSdk("app-key-repo-formats")
        // getOrCreate hands back the phone banner cache that init fills, so the test watches the
        // same cache the SDK uses.
        val cache = ServiceLocator.adPromiseCache.getOrCreate(AdFormat2.banPhone)
        StandInSdk.awaitMain { cache.getBest() != null }
        // Counts only waterfall requests whose placement header is banner-r. As a lambda, it is
        // counted afresh on each call.
        val waterfalls = { backend.requestsTo(StandInBackend.WATERFALL).count { it.header("x3m-placement-id") == "banner-r" } }
        // One waterfall so far: the eager fill made during init.
        assertEquals(1, waterfalls())

        // The load is served from the cache: the banner takes the cached ad into its container.
        val banner = loadShownBanner("banner-r")
        StandInSdk.awaitMain { "impression banner-r" in events && "Impression" in backend.eventNames() }
        assertEquals(listOf("loaded", "impression"), events.map { it.substringBefore(' ') })
        assertTrue(((banner.getView("banner-r") as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) is BannerView)
        assertTrue("Impression" in backend.eventNames())
        // The taken ad left the cache, and the filler loads the placement again.
        assertEquals(1L, ServiceLocator.adRepositoryMetrics.policyFor(AdFormat2.banPhone).events[CacheEvent.POPPED]?.get())
        // A second waterfall plus a non-empty cache shows the refill ran after the pop.
        StandInSdk.awaitMain { waterfalls() == 2 && cache.getBest() != null }
        assertEquals(2, waterfalls())
    }

    /** app-key-tuned's init answers a `viewability` default of 3 s in view; the SDK's default is 1 s. */
    @Test
    @Config(instrumentedPackages = ["sandbox.banner.viewability"])
    fun theViewabilityOfTheInitAnswerSetsHowLongABannerIsInViewBeforeItsImpression() {
        startSdk("app-key-tuned")
        loadShownBanner()
        StandInSdk.awaitMain { "loaded banner-1" in events }
        // uptimeMillis follows Robolectric's looper clock, so the gap measures the simulated time
        // the banner stayed in view.
        val loadedAt = SystemClock.uptimeMillis()
        StandInSdk.awaitMain { "impression banner-1" in events }
        // With 3 s in view the impression cannot come sooner than 2 s after load, a gap the 1 s
        // default would not reach.
        assertTrue(SystemClock.uptimeMillis() - loadedAt >= 2_000)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.banner.covered"])
    fun coveredBannerReportsAnImpressionErrorInsteadOfItsImpression() {
        startSdk()
        loadShownBanner()
        val cover = View(activity).apply { setBackgroundColor(Color.BLACK) }
        // A full-size black view added on top covers the banner, so it never counts as in view.
        activity.addContentView(cover, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        StandInSdk.awaitMain { "ImpressionError" in backend.eventNames() }
        assertTrue("ImpressionError" in backend.eventNames())
        // Only the load reached the listener; no impression callback was made.
        assertEquals(listOf("loaded banner-1"), events)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.banner.click"])
    fun clickReachesTheListenerAndIsReported() {
        startSdk()
        // The test expects Banner_Android to be the network placement that banner-1 loads, so the
        // network clicks that banner once it is loaded.
        UnityAds.clickedPlacements += "Banner_Android"
        loadShownBanner()
        StandInSdk.awaitMain { "clicked banner-1" in events }
        // take(2) leaves room for later events, such as an impression, after the click.
        assertEquals(listOf("loaded banner-1", "clicked banner-1"), events.take(2))
        StandInSdk.awaitMain { "Clicked" in backend.eventNames() }
        assertTrue("Clicked" in backend.eventNames())
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.banner.refresh"])
    fun bannerLoadsAgainAfterItsRefreshIntervalOnlyWhileShown() {
        startSdk()
        val banner = loadShownBanner()
        StandInSdk.awaitMain { "loaded banner-1" in events }
        val view = banner.getView("banner-1")!!

        // Hidden, the banner waits past its 2 s interval without loading.
        view.visibility = View.GONE
        // Cleared so only loads made during the hidden period would show up.
        events.clear()
        // Moves simulated time 3 s forward, past the 2 s interval, running any timers that fall
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Time for a load that started wrongly to reach the backend.
        Thread.sleep(500)
        // Runs any main-thread callback that a background load posted during the real sleep.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("loaded banner-1" in events)
        // Still only the first waterfall request.
        assertEquals(1, backend.requestsTo(StandInBackend.WATERFALL).size)

        // Shown again, it loads the placement again once the interval passed.
        val shownAt = SystemClock.uptimeMillis()
        view.visibility = View.VISIBLE
        StandInSdk.awaitMain { "loaded banner-1" in events }
        assertTrue("loaded banner-1" in events)
        // The reload comes at least 2 s after the banner reappears, so the interval is counted
        // only while the banner is shown.
        assertTrue(SystemClock.uptimeMillis() - shownAt >= 2_000)
        // Exactly one new waterfall, made by the refresh.
        assertEquals(2, backend.requestsTo(StandInBackend.WATERFALL).size)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.banner.networkrefresh"])
    fun bannerThatItsNetworkRefreshesReportsEachNewAdWithoutAnEngineRefresh() {
        // The app's toggle autorefresh_unity_sdk_enabled: Unity refreshes its banners itself.
        startSdk("app-key-banner-network-refresh")
        // The network makes a new ad every 3 s on its own, without a new waterfall.
        BannerView.autoRefreshMillis = 3_000
        loadShownBanner()
        StandInSdk.awaitMain { events.count { it == "impression banner-1" } == 2 }
        // Each network refresh reports loaded and then impression again.
        assertEquals(listOf("loaded", "impression", "loaded", "impression"), events.map { it.substringBefore(' ') })
        // A single waterfall: the engine made no refresh of its own.
        assertEquals(1, backend.requestsTo(StandInBackend.WATERFALL).size)
        StandInSdk.awaitMain { backend.eventNames().count { it == "Impression" } == 2 }
        assertEquals(2, backend.eventNames().count { it == "Impression" })
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.banner.notifier"])
    fun withTheMissingImpressionToggleTheImpressionComesThroughTheNotifier() {
        // The app's toggle banner_network_missing_impression: the impression notifier tracks the banner.
        startSdk("app-key-banner-notifier")
        // home-screen goes through setAdSpace and is checked on the impression data below.
        loadShownBanner(adSpace = "home-screen")
        StandInSdk.awaitMain { "impression banner-1" in events }
        assertEquals(listOf("loaded banner-1", "impression banner-1"), events)
        // The banner's ad space reaches the notifier's impression.
        assertEquals(listOf("home-screen"), impressionAdSpaces)
        StandInSdk.awaitMain { "Impression" in backend.eventNames() }
        assertTrue("Impression" in backend.eventNames())
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.banner.nofill"])
    fun noFillFailsTheLoadAndTheRetryLoadsOnceTheNetworkFills() {
        startSdk()
        // The network fails the first load of this placement with no fill.
        UnityAds.failingPlacements += "Banner_Android"
        val results = mutableListOf<Any>()
        // Uses the core Banner directly, whose listener takes no placement id, instead of the
        // facade.
        val banner = Banner.create("banner-1", Banner.Size.Phone).apply {
            listener = object : Banner.Listener {
                override fun onLoaded(loadResult: LoadResult) { results += "loaded" }
                override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { results += loadError }
            }
            load()
        }
        StandInSdk.awaitMain { results.isNotEmpty() }
        assertEquals(listOf<Any>(LoadError.NoFill), results)
        assertFalse(banner.isReady)

        // The banner retries after its first backoff (5 s), when the network fills again.
        UnityAds.failingPlacements.clear()
        // Moves simulated time 5 s forward, which reaches the first retry's backoff.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        StandInSdk.awaitMain { results.size == 2 }
        assertEquals(listOf(LoadError.NoFill, "loaded"), results)
        assertTrue(banner.isReady)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.banner.unknown"])
    fun bannerBeforeInitAndUnknownPlacementFail() {
        // Before startWith, the facade's create throws IllegalStateException, which runCatching
        // captures.
        val beforeInit = runCatching { XMediatorAds.banner.create("banner-1", Banner.Size.Phone) }.exceptionOrNull()
        assertTrue(beforeInit is IllegalStateException)

        startSdk()
        var error: LoadError? = null
        Banner.create("no-such-placement", Banner.Size.Phone).apply {
            listener = object : Banner.Listener {
                override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { error = loadError }
            }
            load()
        }
        StandInSdk.awaitMain { error != null }
        // An id the backend does not know ends as PlacementDisabled, not NoFill.
        assertEquals(LoadError.PlacementDisabled, error)
    }
}
