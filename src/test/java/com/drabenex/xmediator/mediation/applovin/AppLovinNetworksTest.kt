/*
 * Drives the AppLovin integration end to end through the XMediatorAds facades and Interstitial.
 * StandInBackend answers init and waterfall requests, and the AppLovinSdk test class controls what
 * each ad unit does. Each test resets AppLovinSdk and points StandInSdk at a fresh backend, then
 * loads and shows placements while one FullscreenRecorder writes event strings into a shared list.
 * Switches such as clickedUnits, failingUnits and revenues are set after start and before load.
 * Assertions read both the recorded events and the requests the backend received.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.Interstitial
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.applovin.adview.AppLovinAdView
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.unity3d.mediation.LevelPlay
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.view.TestingToolsActivity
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
 * The three AppLovin networks from the program's start: startWith with the stand-in backend's
 * AppLovin app key, then the XMediatorAds facades load through the backend's waterfall, the network
 * classes it names and the AppLovin SDK stand-in, and show through it. Each test has a sandbox of
 * its own, so the SDK's process-wide state starts fresh.
 */
@RunWith(RobolectricTestRunner::class)
class AppLovinNetworksTest {
    private val backend = StandInBackend()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val events = mutableListOf<String>()
    /**
     * The recorder appends event placementId strings to events and keeps the last load result in
     * lastLoad, which the bid, banner and error tests inspect.
     */
    private val recorder = StandInSdk.FullscreenRecorder(events)

    @Before
    fun startSdk() {
        // The reset comes before StandInSdk.pointAt and before any start, so it runs ahead of
        // everything the test does with the SDK.
        AppLovinSdk.reset()
        StandInSdk.pointAt(backend, activity.application)
    }

    @After
    fun stopBackend() = backend.stop()

    private fun start() {
        // Listeners are added only after startWith has returned success; app open shares the
        // recorder with interstitial and rewarded.
        assertTrue(StandInSdk.startWith(activity, "app-key-applovin") is InitResult.Success)
        XMediatorAds.interstitial.addListener(recorder)
        XMediatorAds.rewarded.addListener(recorder)
        XMediatorAds.appOpen.addListener(recorder)
    }

    private fun awaitEvent(event: String) = StandInSdk.awaitMain { event in events }

    /** Loads [placementId] and shows it once loaded; answers its events up to its dismissal. */
    private fun loadAndShow(placementId: String, load: (String) -> Unit, show: (String, Activity) -> Unit): List<String> {
        load(placementId)
        awaitEvent("loaded $placementId")
        show(placementId, activity)
        awaitEvent("dismissed $placementId")
        val placementEvents = events.filter { it.endsWith(" $placementId") }.map { it.substringBefore(' ') }
        // Keeps the events up to and including the first dismissed: loaded, showed, impression,
        // dismissed followed by any later event returns only the first four.
        return placementEvents.subList(0, placementEvents.indexOf("dismissed") + 1)
    }

    private fun assertRewardedEarnsItsReward(placementId: String) = assertEquals(
        listOf("loaded", "showed", "impression", "earnedReward", "dismissed"),
        loadAndShow(placementId, XMediatorAds.rewarded::load, XMediatorAds.rewarded::show)
    )

    @Test
    @Config(instrumentedPackages = ["sandbox.applovin.zones"])
    fun zoneInterstitialAndRewardedLoadAndShow() {
        start()
        // The clicked event expected below for zone-interstitial relies on this entry.
        AppLovinSdk.clickedUnits += "zone-itt"
        assertEquals(
            listOf("loaded", "showed", "impression", "clicked", "dismissed"),
            loadAndShow("zone-interstitial", XMediatorAds.interstitial::load, XMediatorAds.interstitial::show)
        )
        assertRewardedEarnsItsReward("zone-rewarded")
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.applovin.childdirected"])
    fun aChildDirectedUserIsRefusedByTheZonesNetwork() {
        var init: InitResult? = null
        // startWith is called directly because the child-directed flag travels in InitSettings;
        // the test waits for any result without requiring success.
        XMediatorAds.startWith(activity, "app-key-applovin", InitSettings(consentInformation = ConsentInformation(isChildDirected = true))) { init = it }
        StandInSdk.awaitMain { init != null }
        var failure: Pair<LoadError, LoadResult?>? = null
        // The failure is caught through Interstitial.create's own listener, which receives both
        // the LoadError and the LoadResult.
        Interstitial.create("zone-interstitial").apply {
            listener = object : Interstitial.Listener {
                override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { failure = loadError to loadResult }
            }
            load()
        }
        StandInSdk.awaitMain { failure != null }

        // A refused child-directed user shows up as an ordinary NoFill whose only instance failed,
        // and the AppLovin SDK is never initialized.
        assertEquals(LoadError.NoFill, failure!!.first)
        val instance = failure!!.second!!.instances.single() as InstanceResult.Failure
        assertTrue(instance.toString(), instance.toString().contains("100200"))
        assertFalse(AppLovinSdk.getInstance(activity).isInitialized)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.applovin.postbid"])
    fun maxPostbidAppOpenAndRewardedLoadAndShow() {
        start()
        assertEquals(
            listOf("loaded", "showed", "impression", "dismissed"),
            loadAndShow("max-app-open", XMediatorAds.appOpen::load, XMediatorAds.appOpen::show)
        )
        assertRewardedEarnsItsReward("max-rewarded")
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.applovin.maxbid"])
    fun aMaxInterstitialWinsAsAClientBidAndShowsAndAMaxRewardedEarnsItsReward() {
        start()
        // The revenue is per impression; the assertions below expect it as an eCPM of 5.0, that is
        // 0.005 times 1000.
        AppLovinSdk.revenues["max-bid-itt"] = 0.005
        assertEquals(
            listOf("loaded", "showed", "impression", "dismissed"),
            loadAndShow("max-bid-interstitial", XMediatorAds.interstitial::load, XMediatorAds.interstitial::show)
        )
        // The bid's eCPM (from the MAX revenue, 0.005 per impression) goes with the waterfall
        // request and ranks the bid instance above the 2.0 one: it loads first, with the ad it bid with.
        val bid = backend.requestsTo(StandInBackend.WATERFALL).last().json()!!["bidding_results"].asJsonArray.single().asJsonObject
        assertEquals("max-bid-itt-1" to 5.0f, bid["id"].asString to bid["ecpm"].asFloat)
        val winner = recorder.lastLoad!!.instances.first() as InstanceResult.Success
        assertEquals("max-bid-itt-1" to 5.0f, winner.information.id to winner.ecpm)

        assertRewardedEarnsItsReward("max-bid-rewarded")
    }

    /** Loads [placementId] through XMediatorAds.banner into the activity's layout; the network's view inside it. */
    private fun loadBanner(placementId: String): View {
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
        // The process lifecycle was set to RESUMED just before, so it already holds when start
        // runs; start also adds the fullscreen recorder, which banners do not use.
        start()
        val banner = XMediatorAds.banner.apply {
            // Banners report to their own listener, which writes to the same events list and
            // lastLoad as the recorder, so awaitEvent and the assertions work unchanged.
            addListener(object : BannerAds.Listener {
                override fun onLoaded(placementId: String, loadResult: LoadResult) { recorder.lastLoad = loadResult; events += "loaded $placementId" }
                override fun onImpression(placementId: String, impressionData: ImpressionData) {}
                override fun onClicked(placementId: String) {}
            })
            create(placementId, Banner.Size.Phone)
            activity.addContentView(getView(placementId), ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            load(placementId)
        }
        awaitEvent("loaded $placementId")
        // The network's view sits two levels down: the facade view's first child is a ViewGroup
        // whose first child is the MaxAdView or AppLovinAdView the tests check.
        return ((banner.getView(placementId) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.applovin.maxbanner"])
    fun aMaxBannerWinsAsAClientBidAndLoadsIntoTheLayout() {
        val view = loadBanner("max-bid-banner")
        assertEquals("max-bid-ban-1", (recorder.lastLoad!!.instances.single() as InstanceResult.Success).information.id)
        assertTrue(view is MaxAdView)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.applovin.zonebanner"])
    fun aZoneBannerLoadsIntoTheLayout() {
        assertTrue(loadBanner("zone-banner") is AppLovinAdView)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.applovin.maxerror"])
    fun aMaxLoadErrorFailsItsInstanceAndTheNextInstanceLoads() {
        start()
        // The first MAX unit fails its load, so the waterfall moves to the next instance; lastLoad
        // then holds the failed and the loaded instance in that order.
        AppLovinSdk.failingUnits += "max-itt-first"
        AppLovinSdk.revenues["max-itt"] = 0.004
        assertEquals(
            listOf("loaded", "showed", "impression", "dismissed"),
            loadAndShow("max-interstitial", XMediatorAds.interstitial::load, XMediatorAds.interstitial::show)
        )

        // Destructuring needs at least two instances and throws before any assertion if there are
        // fewer.
        val (failed, loaded) = recorder.lastLoad!!.instances
        assertTrue(failed.toString(), (failed as InstanceResult.Failure).toString().contains("204"))
        // The instance reports the eCPM of the MAX revenue (0.004 per impression), not the backend's 2.0.
        assertEquals(4.0f, (loaded as InstanceResult.Success).ecpm)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.applovin.debugger"])
    fun theMaxMediationDebuggerOpensFromTheTestingToolsScreen() {
        start()
        val screen = Robolectric.buildActivity(TestingToolsActivity::class.java).setup().get()
        val list = screen.findViewById<LinearLayout>(R.id.testingToolsList)
        // Every child of testingToolsList is cast to Button, and single requires exactly one whose
        // text is the MAX button string.
        val maxButton = (0 until list.childCount).map { list.getChildAt(it) as Button }
            .single { it.text == screen.getString(R.string.com_weldedor_string_button_testing_tools_max) }

        maxButton.performClick()

        // One click opens the mediation debugger exactly once.
        assertEquals(1, AppLovinSdk.mediationDebuggerShows)
    }

    /**
     * app-key-mediation-updates initializes LevelPlay and MAX postbid early: a user id and an app event from the
     * host after init reach them through the mediation registry (repeated until each network's init is marked).
     */
    @Test
    @Config(instrumentedPackages = ["sandbox.applovin.updates"])
    fun aUserIdAndAnAppEventSetAfterInitReachTheEarlyInitializedNetworks() {
        assertTrue(StandInSdk.startWith(activity, "app-key-mediation-updates") is InitResult.Success)
        // Each condition both issues the call and checks the network, so the call is sent again on
        // every check until it takes effect.
        StandInSdk.awaitMain { XMediatorAds.UserProperties.setUserId("user-7"); LevelPlay.userId == "user-7" }
        StandInSdk.awaitMain { XMediatorAds.eventTracker.track(AppEvent.custom("level_up")); "level_up" in AppLovinSdk.trackedEvents }

        assertEquals("user-7", LevelPlay.userId)
        assertTrue("level_up" in AppLovinSdk.trackedEvents)
    }
}
