/*
 * Each test resets the network SDK classes, points StandInSdk at a fresh StandInBackend, starts
 * the SDK and adds a recorder to XMediatorAds.native that appends each event as "event placement".
 * Those entries drive the waits: StandInSdk.awaitMain polls until a condition holds, and idleFor
 * advances the main looper's clock to reach refresh intervals and retry backoffs without real
 * waiting. The assertions compare event names, the texts rendered into the layout's views, the
 * backend's waterfall request count and the container's child count.
 */
package com.weldedor.android.xmediator.core.nativeads

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.native_.NativeLayout
import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration
import com.unity3d.ironsourceads.IronSourceAds
import com.unity3d.mediation.LevelPlay
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.api.NativeAds
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.internal.AdFormat2
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Native ads from the program's start: startWith against the stand-in backend's AppLovin app key,
 * then XMediatorAds.native loads the max-native placement through the MAX postbid network's native
 * adapter and the AppLovin SDK stand-in, and shows it in the app's own layout. Each test has a
 * sandbox of its own, so the SDK's process-wide state starts fresh.
 */
@RunWith(RobolectricTestRunner::class)
class NativeAdsTest {
    /**
     * A new backend for each test instance, stopped after each test.
     */
    private val backend = StandInBackend()
    /**
     * Built on first use, when start points the SDK at the application.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    /**
     * Filled by the recorder with entries such as "loaded max-native"; tests keep the first word
     * to compare event names.
     */
    private val events = mutableListOf<String>()

    private val recorder = StandInSdk.FullscreenRecorder(events)

    /** The app's native layout: a title, a body and a call to action, bound in a NativeView. */
    private val title by lazy { TextView(activity).apply { id = View.generateViewId() } }
    private val body by lazy { TextView(activity).apply { id = View.generateViewId() } }
    private val callToAction by lazy { Button(activity).apply { id = View.generateViewId() } }
    /**
     * Added to the activity's content, so a shown ad is attached to a window and its views can
     * report isShown.
     */
    private val container by lazy {
        FrameLayout(activity).also { activity.addContentView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)) }
    }
    /**
     * The views are added to the root and bound in NativeView, and the rendered ad writes its
     * title, body and call to action into these same views, which the assertions read.
     */
    private val configuration by lazy {
        val root = LinearLayout(activity).apply { addView(title); addView(body); addView(callToAction) }
        NativeRenderConfiguration(NativeLayout(NativeView(root).also { it.title = title; it.body = body; it.callToAction = callToAction }))
    }

    /**
     * The network SDK classes are reset before pointAt and startWith, and the init must return
     * Success or the test stops here. The recorder is added on every start, so all events land in
     * one list.
     */
    private fun start(appKey: String = "app-key-applovin"): NativeAds {
        AppLovinSdk.reset()
        LevelPlay.reset()
        IronSourceAds.reset()
        StandInSdk.pointAt(backend, activity.application)
        assertTrue(StandInSdk.startWith(activity, appKey) is InitResult.Success)
        return XMediatorAds.native.apply { addListener(recorder) }
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    @Config(instrumentedPackages = ["sandbox.native.show"])
    fun nativeAdLoadsAndShowsItsAssetsWithImpressionAndClick() {
        val native = start()
        // The click for the unit that max-native uses comes from this set and produces the clicked
        // event waited for below.
        AppLovinSdk.clickedUnits += "max-nat"
        native.load("max-native")
        StandInSdk.awaitMain { "loaded max-native" in events }
        // After the loaded event, and before show takes the ad, the placement must report ready.
        assertTrue(native.isReady("max-native"))

        native.show("max-native", container, configuration)
        StandInSdk.awaitMain { "clicked max-native" in events }
        // The exact order is loaded, showed, impression, then clicked.
        assertEquals(listOf("loaded", "showed", "impression", "clicked"), events.map { it.substringBefore(' ') })
        assertEquals("Stand-in native ad", title.text.toString())
        assertEquals("Body of the stand-in native ad", body.text.toString())
        assertEquals("Install", callToAction.text.toString())
        assertTrue(title.isShown)
        // Backend events arrive apart from the app's, so the test waits again for Clicked before
        // checking.
        StandInSdk.awaitMain { "Clicked" in backend.eventNames() }
        assertTrue(backend.eventNames().containsAll(listOf("Impression", "Clicked")))
    }

    /** app-key-repo-formats lists native-r in its ad repository settings (nat_s, eager): init fills the format's cache. */
    @Test
    @Config(instrumentedPackages = ["sandbox.native.repository"])
    fun repositoryNativeAdShowsItsCachedAdAndTheCacheRefills() {
        val native = start("app-key-repo-formats")
        // The standard native format's cache, filled during init; the wait lasts until it holds an
        // ad.
        val cache = ServiceLocator.adPromiseCache.getOrCreate(AdFormat2.nativeStandard)
        StandInSdk.awaitMain { cache.getBest() != null }
        native.load("native-r")
        StandInSdk.awaitMain { "loaded native-r" in events }

        // The show renders the ad it takes from the cache, and the filler loads the placement again.
        native.show("native-r", container, configuration)
        // Counts waterfalls for native-r only. Two means the fill at init plus the refill after
        // the show, so the load itself sends none.
        val waterfalls = { backend.requestsTo(StandInBackend.WATERFALL).count { it.header("x3m-placement-id") == "native-r" } }
        // A single wait covers all four conditions, since app events, backend events, the refill
        // request and the cache each settle on their own.
        StandInSdk.awaitMain { "impression native-r" in events && "Impression" in backend.eventNames() && waterfalls() == 2 && cache.getBest() != null }
        assertEquals(listOf("loaded", "showed", "impression"), events.map { it.substringBefore(' ') })
        assertEquals("Stand-in native ad", title.text.toString())
        assertTrue("Impression" in backend.eventNames())
        assertEquals(2, waterfalls())
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.native.refresh"])
    fun shownNativeAdIsReplacedAfterThePlacementsInterval() {
        val native = start()
        native.load("max-native")
        native.show("max-native", container, configuration)
        StandInSdk.awaitMain { "impression max-native" in events }

        // Cleared so that only the refreshed ad's events are compared.
        events.clear()
        // Two seconds of looper time, which the test expects to pass the placement's refresh
        // interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        StandInSdk.awaitMain { "impression max-native" in events }
        assertEquals(listOf("loaded", "showed", "impression"), events.map { it.substringBefore(' ') })
        // At least two waterfalls: the first load and one or more for the refresh.
        assertTrue(backend.requestsTo(StandInBackend.WATERFALL).size >= 2)
        // The refreshed ad replaces the old view instead of being added beside it.
        assertEquals(1, container.childCount)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.native.refresh.failure"])
    fun failedRefreshLoadKeepsTheShownAdAndRetriesUntilARefreshReplacesIt() {
        val native = start()
        native.load("max-native")
        StandInSdk.awaitMain { "loaded max-native" in events }
        // The next ad loads once the ad shows, and fails.
        AppLovinSdk.failingUnits += "max-nat"
        native.show("max-native", container, configuration)
        val waterfalls = { backend.requestsTo(StandInBackend.WATERFALL).size }
        // Two waterfalls: the first load and the failing one started by the show.
        StandInSdk.awaitMain { "impression max-native" in events && waterfalls() == 2 }
        // Gives the failed load's callbacks time to arrive before the list is cleared, so they are
        // not counted afterwards.
        Thread.sleep(500)
        events.clear()

        // Past the refresh interval and the first retry (5 s), which fails too: the shown ad stays, and no
        // load failure reaches the app, whose native facade would otherwise drop the ad and load anew.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // A third waterfall is the 5 s retry, which also fails.
        StandInSdk.awaitMain { waterfalls() == 3 }
        Thread.sleep(500)
        // Runs whatever the failed retry posted to the main looper before events is checked for
        // being empty.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(events.isEmpty())
        assertEquals(1, container.childCount)
        assertTrue(title.isShown)

        // The next retry (10 s later) loads, and the refresh replaces the shown ad.
        AppLovinSdk.failingUnits.clear()
        // Reaches the next retry; now that the unit loads, the refresh puts the new ad in the old
        // one's place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        StandInSdk.awaitMain { "impression max-native" in events }
        assertEquals(listOf("loaded", "showed", "impression"), events.map { it.substringBefore(' ') })
        assertEquals(1, container.childCount)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.native.levelplay.refresh"])
    fun levelPlayNativeAdIsReplacedWithItsImpressionAfterTheInterval() {
        val native = start("app-key-levelplay")
        // Waits until the LevelPlay class has received an app key during init, before the
        // placement is loaded.
        StandInSdk.awaitMain { LevelPlay.appKey != null }
        native.load("native-lp")
        native.show("native-lp", container, configuration)
        StandInSdk.awaitMain { "impression native-lp" in events }

        events.clear()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        StandInSdk.awaitMain { "impression native-lp" in events }
        assertEquals(listOf("loaded", "showed", "impression"), events.map { it.substringBefore(' ') })
        // The title comes from the LevelPlay class's ad, which shows the replacement came through
        // that network.
        assertEquals("LevelPlay native ad", title.text.toString())
        assertEquals(1, container.childCount)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.native.retry"])
    fun unknownPlacementFailsItsShowAndAFailedLoadRetriesAndShowsOnceLoaded() {
        val native = start()
        // One waterfall is sent for the unknown placement, and it yields no ad.
        native.load("no-such-placement")
        StandInSdk.awaitMain { backend.requestsTo(StandInBackend.WATERFALL).size == 1 }
        // The sleep and idle let the empty waterfall's outcome settle before show is called.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        native.show("no-such-placement", container, configuration)
        StandInSdk.awaitMain { events.isNotEmpty() }
        // The only event is failedToShow with ShowError.NotRequested.
        assertEquals(listOf("failedToShow no-such-placement ${ShowError.NotRequested}"), events)

        events.clear()
        AppLovinSdk.failingUnits += "max-nat"
        native.load("max-native")
        // show is called while the load is pending and about to fail; the show is expected to be
        // held for later, not failed.
        native.show("max-native", container, configuration)
        StandInSdk.awaitMain { backend.requestsTo(StandInBackend.WATERFALL).size == 2 }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // After the failed load nothing is ready, and neither a failure nor a failedToShow has
        // reached the app.
        assertFalse(native.isReady("max-native"))
        assertTrue(events.isEmpty())

        // The retry after the first backoff (5 s) loads, and the show asked for before is replayed.
        AppLovinSdk.failingUnits.clear()
        // Five seconds of looper time reaches the first backoff retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        StandInSdk.awaitMain { "impression max-native" in events }
        assertEquals(listOf("loaded", "showed", "impression"), events.map { it.substringBefore(' ') })
        // The call to action text shows that the held show rendered into the layout passed
        // earlier.
        assertEquals("Install", callToAction.text.toString())
    }
}
