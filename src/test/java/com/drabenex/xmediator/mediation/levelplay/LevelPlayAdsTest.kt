/*
 * Each test runs after startSdk has reset LevelPlay and IronSourceAds, pointed StandInSdk at the
 * backend, required startWith with the LevelPlay key to succeed and waited for LevelPlay.appKey.
 * Tests act through XMediatorAds, NetworkAdEvents helpers, Rewarded.create or the testing tools
 * screen. They then read LevelPlay's public fields (segment, testSuiteLaunches, appKey) and the
 * events the backend received to see what reached the network. NetworkAdEvents keeps loaded
 * results and impressions across calls in one test, so eCPM checks cover every show in order.
 * stopBackend runs after each test.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.api.entities.buildCustomProperties
import com.drabenex.xmediator.core.domain.native_.NativeLayout
import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration
import com.drabenex.xmediator.mediation.NetworkAdEvents
import com.unity3d.ironsourceads.IronSourceAds
import com.unity3d.mediation.LevelPlay
import com.weldedor.android.xmediator.adquality.StandInAdQualityService
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.view.TestingToolsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The LevelPlay network from the program's start: startWith against the stand-in backend's LevelPlay
 * app (LevelPlay initialized early), then loads and shows through XMediatorAds and the LevelPlay SDK
 * stand-in. Each test has a sandbox of its own, so the SDK's process-wide state starts fresh.
 */
@RunWith(RobolectricTestRunner::class)
class LevelPlayAdsTest {
    private val backend = StandInBackend()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    /**
     * Shared collector: its helpers return event names, and its loaded, impressions and events
     * lists keep results for later checks.
     */
    private val ads = NetworkAdEvents()

    @Before
    fun startSdk() {
        LevelPlay.reset()
        IronSourceAds.reset()
        StandInSdk.pointAt(backend, activity.application)
        assertTrue(StandInSdk.startWith(activity, "app-key-levelplay") is InitResult.Success)
        // Setup waits until LevelPlay.appKey is non-null, so every test starts with LevelPlay
        // initialized rather than racing it.
        StandInSdk.awaitMain { LevelPlay.appKey != null }
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    @Config(instrumentedPackages = ["sandbox.levelplay.fullscreen"])
    fun interstitialAndRewardedLoadAndShowWithTheEcpmOfTheirImpressionData() {
        // The expected eCPMs are these revenues times a thousand: 0.0025 gives 2.5 and 0.004 gives
        // 4.0, as the last assertion checks.
        LevelPlay.revenues += mapOf("lp-itt" to 0.0025, "lp-rew" to 0.004)
        // Only the interstitial unit is added, so "clicked" appears only in the interstitial's
        // list.
        LevelPlay.clickedAdUnits += "lp-itt"

        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), ads.loadAndShowInterstitial("interstitial-lp", activity))
        assertEquals(listOf("loaded", "showed", "impression", "earnedReward", "dismissed"), ads.loadAndShowRewarded("rewarded-lp", activity))

        // impressions holds both shows in order, interstitial first.
        assertEquals(listOf(2.5f, 4.0f), ads.impressions.map { it.ecpm })
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.levelplay.expiration"])
    fun aLoadedInterstitialBlockedByAdQualityExpiresWithItsEventAndIsLoadedAgain() {
        LevelPlay.revenues["lp-itt"] = 0.0025
        XMediatorAds.interstitial.addListener(ads)
        XMediatorAds.interstitial.load("interstitial-lp")
        ads.await("loaded interstitial-lp")

        // block is expected to return 1 for this unit and the reason "redirect".
        assertEquals(1, StandInAdQualityService.block("lp-itt", "redirect"))

        // Waits for both signs of the expiry: a Plugin event at the backend and a second loaded
        // result from the reload.
        StandInSdk.awaitMain { "Plugin" in backend.eventNames() && ads.loaded.size >= 2 }
        // Every batch sent to the events path is flattened; single requires exactly one Plugin
        // event among them.
        val event = backend.requestsTo(StandInBackend.EVENTS).flatMap { it.json()!!["events"].asJsonArray }
            .map { it.asJsonObject }.single { it["name"].asString == "Plugin" }
        // Source, sub_event and reason are joined with slashes so that one comparison checks all
        // three.
        assertEquals("StandInAdQuality/ad_blocked/redirect", "${event["source"].asString}/${event["sub_event"].asString}/${event["properties"].asJsonObject["reason"].asString}")
        // Exactly two loads: the first one and the reload after the block.
        assertEquals(2, ads.loaded.size)
        assertTrue(XMediatorAds.interstitial.isReady("interstitial-lp"))
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.levelplay.native"])
    fun nativeAdLoadsAndShowsItsAssets() {
        val title = TextView(activity)
        val body = TextView(activity)
        val callToAction = Button(activity)
        val root = LinearLayout(activity).apply { addView(title); addView(body); addView(callToAction) }
        val view = NativeView(root).also { it.title = title; it.body = body; it.callToAction = callToAction }
        // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT, used as width and height.
        val container = FrameLayout(activity).also { activity.addContentView(it, ViewGroup.LayoutParams(-1, -2)) }
        val events = mutableListOf<String>()
        XMediatorAds.native.addListener(StandInSdk.FullscreenRecorder(events))

        XMediatorAds.native.load("native-lp")
        StandInSdk.awaitMain { "loaded native-lp" in events }
        XMediatorAds.native.show("native-lp", container, NativeRenderConfiguration(NativeLayout(view)))
        StandInSdk.awaitMain { "impression native-lp" in events }

        // FullscreenRecorder entries carry the placement, so substringBefore(' ') keeps only the
        // event names for the order check.
        assertEquals(listOf("loaded", "showed", "impression"), events.map { it.substringBefore(' ') })
        assertEquals(listOf("LevelPlay native ad", "Install"), listOf(title.text.toString(), callToAction.text.toString()))
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.levelplay.segment"])
    fun theSegmentSetFromTheUsersCustomPropertiesReachesLevelPlay() {
        // Four custom properties of different types are set before the load that sends them to
        // LevelPlay.
        XMediatorAds.setUserProperties(UserProperties(customProperties = buildCustomProperties {
            addBoolean("paying", true)
            addInt("level", 7)
            addString("tier", "gold")
            addLong("coins", 40L)
        }))
        XMediatorAds.interstitial.addListener(ads)
        XMediatorAds.interstitial.load("interstitial-lp")
        // Any callback ends the wait, success or failure, since only the segment is checked.
        StandInSdk.awaitMain { ads.events.isNotEmpty() }

        // Only paying, level and tier are expected, each as a string (true as "true", 7 as "7");
        // the Long property coins is not in the expected list.
        assertEquals(listOf("paying" to "true", "level" to "7", "tier" to "gold"), LevelPlay.segment?.segmentData)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.levelplay.testsuite"])
    fun theTestSuiteOpensFromTheTestingToolsScreen() {
        // The testing tools screen is built directly here, without going through the debugging
        // suite menu.
        val screen = Robolectric.buildActivity(TestingToolsActivity::class.java).setup().get()
        val list = screen.findViewById<LinearLayout>(R.id.testingToolsList)
        // The LevelPlay button is found by its label; single fails on zero or several matches.
        val button = (0 until list.childCount).map { list.getChildAt(it) as Button }
            .single { it.text == screen.getString(R.string.com_weldedor_string_button_testing_tools_levelplay) }

        button.performClick()

        // One click must count as exactly one launch.
        assertEquals(1, LevelPlay.testSuiteLaunches)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.levelplay.owner"])
    fun withLevelPlayOwningTheSdkTheIronSourceNetworkCannotInitialize() {
        var result: LoadResult? = null
        Rewarded.create("rewarded-is-lp").apply {
            listener = object : Rewarded.Listener {
                // Only the load result is kept; it holds the per-instance outcomes checked below.
                override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { result = loadResult }
            }
            load()
        }
        StandInSdk.awaitMain { result != null }

        // The single instance must fail with ReinitializationUnsupported, and IronSourceAds must
        // never have received an app key.
        assertEquals(InstanceError.ReinitializationUnsupported, (result!!.instances.single() as InstanceResult.Failure).error)
        assertNull(IronSourceAds.appKey)
    }

    /** app-key-levelplay turns adaptive_banner_delegated_size on: LevelPlay's own height (90 dp at 728 dp) beats the screen-bound generic one. */
    @Test
    @Config(instrumentedPackages = ["sandbox.levelplay.adaptive"])
    fun anAdaptiveBannerTakesTheHeightLevelPlayGives() {
        // Polled because the height for a 728 width may differ until the condition holds; a new
        // size is then created for the assertion.
        StandInSdk.awaitMain { Banner.Size.Adaptive.create(activity, 728).height == 90 }

        val size = Banner.Size.Adaptive.create(activity, 728)
        // The width stays the requested 728 while the height is the 90 that LevelPlay gives.
        assertEquals(listOf(728, 90), listOf(size.width, size.height))
    }
}
