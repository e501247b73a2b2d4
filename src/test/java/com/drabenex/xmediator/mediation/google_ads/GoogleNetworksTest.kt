/*
 * Runs each Google scenario end to end through the public facades, then checks the ordered
 * callback log, the backend's recorded requests and the counters on MobileAds. Before each test,
 * startSdk resets MobileAds and points StandInSdk at the backend and application, and each test
 * then calls start, so startWith has succeeded before any facade is touched. Callbacks land in the
 * shared events list as "event placementId" strings. awaitEvent pumps the main thread until a
 * wanted entry appears, so assertions run only after loads and shows have settled. Tests with two
 * phases clear events between them, and stopBackend shuts the backend down after every test.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.native_.NativeLayout
import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration
import com.drabenex.xmediator.mediation.NetworkAdEvents
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.api.AppOpenAds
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The Google networks from the program's start: startWith with the stand-in backend's Google app
 * key, then the XMediatorAds facades load through the backend's waterfall, the network classes it
 * names and the Google Mobile Ads stand-in, and show through it. Each test has a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
class GoogleNetworksTest {
    /**
     * Answers the SDK's calls during a test and keeps them, so requestsTo can count the hits on a
     * path afterwards.
     */
    private val backend = StandInBackend()
    /**
     * Lazy, so the first access builds, starts and resumes a plain Activity through Robolectric;
     * the same instance then hosts shows and takes added content views.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    /**
     * Ordered log shared by every listener in the class; most assertions compare it as a whole, so
     * an extra or reordered callback fails the test.
     */
    private val events = mutableListOf<String>()

    /** Records the callbacks of every facade, each as "event placementId". */
    private val recorder = object : InterstitialAds.Listener, RewardedAds.Listener, AppOpenAds.Listener {
        override fun onLoaded(placementId: String, loadResult: LoadResult) { events += "loaded $placementId" }
        override fun onShowed(placementId: String) { events += "showed $placementId" }
        override fun onImpression(placementId: String, impressionData: ImpressionData) { events += "impression $placementId" }
        override fun onClicked(placementId: String) { events += "clicked $placementId" }
        override fun onDismissed(placementId: String) { events += "dismissed $placementId" }
        // The error is part of the entry, so an unexpected show failure shows up verbatim when a
        // list comparison fails.
        override fun onFailedToShow(placementId: String, showError: ShowError) { events += "failedToShow $placementId $showError" }
        override fun onEarnedReward(placementId: String) { events += "earnedReward $placementId" }
    }

    @Before
    fun startSdk() {
        // MobileAds holds clickedUnits, groupEcpms and adInspectorOpens, which the tests write and
        // read; it is reset before the SDK is pointed at the backend.
        MobileAds.reset()
        StandInSdk.pointAt(backend, activity.application)
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Starts with the Google app key and fails the test at once unless the result is
     * InitResult.Success, instead of letting a later await time out.
     */
    private fun start() = assertTrue(StandInSdk.startWith(activity, "app-key-google") is InitResult.Success)

    /** The activity [intent] starts, built. */
    @Suppress("UNCHECKED_CAST")
    private fun started(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /**
     * Matches the exact string, placement included, such as "dismissed admob-interstitial",
     * because the recorder appends the placement id to every event name.
     */
    private fun awaitEvent(event: String) = StandInSdk.awaitMain { event in events }

    @Test
    @Config(instrumentedPackages = ["sandbox.google.admob"])
    fun admobInterstitialAndRewardedLoadAndShow() {
        start()
        // This unit is added to clickedUnits before the load; the interstitial's expected list has
        // "clicked" between impression and dismissed, and the rewarded list, whose unit is not
        // added, has none.
        MobileAds.clickedUnits += "ca-app-pub-0000000000000001/1000000001"
        XMediatorAds.interstitial.addListener(recorder)
        XMediatorAds.interstitial.load("admob-interstitial")
        awaitEvent("loaded admob-interstitial")
        XMediatorAds.interstitial.show("admob-interstitial", activity)
        // Waiting for the dismissal rather than the impression means the whole show cycle has
        // finished before the list is compared.
        awaitEvent("dismissed admob-interstitial")
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed").map { "$it admob-interstitial" }, events)
        // Its instance's ad string came from the bid URL (adm_url) that the backend answers.
        assertEquals(1, backend.requestsTo("${StandInBackend.AD_STRING}/2.5").size)

        // Cleared so the rewarded phase starts from an empty log; the recorder is still on the
        // interstitial facade, hence the filter by placement suffix below.
        events.clear()
        XMediatorAds.rewarded.addListener(recorder)
        XMediatorAds.rewarded.load("admob-rewarded")
        awaitEvent("loaded admob-rewarded")
        XMediatorAds.rewarded.show("admob-rewarded", activity)
        awaitEvent("dismissed admob-rewarded")
        // Only entries ending in " admob-rewarded" are compared, so a stray entry for the earlier
        // placement cannot break the order check.
        assertEquals(
            listOf("loaded", "showed", "impression", "earnedReward", "dismissed").map { "$it admob-rewarded" },
            events.filter { it.endsWith(" admob-rewarded") }
        )
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.google.appopen"])
    fun admobAppOpenLoadsAndShows() {
        start()
        XMediatorAds.appOpen.addListener(recorder)
        XMediatorAds.appOpen.load("admob-app-open")
        awaitEvent("loaded admob-app-open")
        XMediatorAds.appOpen.show("admob-app-open", activity)
        awaitEvent("dismissed admob-app-open")
        // No "clicked" is expected, since this test adds no unit to clickedUnits.
        assertEquals(listOf("loaded", "showed", "impression", "dismissed").map { "$it admob-app-open" }, events)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.google.native"])
    fun admobAndAdManagerNativeAdsLoadAndShowTheirAssetsWithImpression() {
        start()
        // Native callbacks go through StandInSdk.FullscreenRecorder into the same events list, so
        // awaitEvent works unchanged for both placements.
        XMediatorAds.native.addListener(StandInSdk.FullscreenRecorder(events))
        // The same steps run for the AdMob and the Ad Manager placement; events is cleared and new
        // views are built on each pass, so the second pass sees only its own callbacks and views.
        for (placement in listOf("admob-native", "gam-native")) {
            events.clear()
            val title = TextView(activity)
            val callToAction = Button(activity)
            val root = LinearLayout(activity).apply { addView(title); addView(callToAction) }
            // NativeView wraps root and names the child that gets the title and the one that gets
            // the call-to-action; the configuration hands that layout to show.
            val configuration = NativeRenderConfiguration(NativeLayout(NativeView(root).also { it.title = title; it.callToAction = callToAction }))
            // The container goes into the activity's content before the show, so the rendered
            // views sit in a window and title.isShown can be true.
            val container = FrameLayout(activity).also { activity.addContentView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)) }
            XMediatorAds.native.load(placement)
            awaitEvent("loaded $placement")
            XMediatorAds.native.show(placement, container, configuration)
            awaitEvent("impression $placement")
            assertEquals(listOf("loaded", "showed", "impression").map { "$it $placement" }, events)
            // Both placements expect the same texts, so these checks test rendering into the named
            // views rather than content that differs by network.
            assertEquals("AdMob native ad", title.text.toString())
            assertEquals("Install", callToAction.text.toString())
            assertTrue(title.isShown)
        }
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.google.bidding"])
    fun clientBiddingInterstitialWinsAtItsMediationGroupEcpmAndShows() {
        start()
        // The value set for this unit must return as the winning result's eCPM: 6.5 here becomes
        // the 6.5f asserted below.
        MobileAds.groupEcpms["ca-app-pub-0000000000000001/2000000001"] = 6.5
        val ads = NetworkAdEvents()
        // Entries equal to "impression" are dropped, so only loaded, showed and dismissed and
        // their order are compared.
        assertEquals(listOf("loaded", "showed", "dismissed"), ads.loadAndShowInterstitial("admob-bid-interstitial", activity).filter { it != "impression" })
        val success = ads.loaded.first().successResultOrNull()!!
        // The id joins the placement, the bidding network name and index 0 with dashes.
        assertEquals("admob-bid-interstitial-admob_bidding-0", success.information.id)
        assertEquals(6.5f, success.ecpm)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.google.admanager"])
    fun adManagerInterstitialAndBannerLoadAndShow() {
        start()
        XMediatorAds.interstitial.addListener(recorder)
        XMediatorAds.interstitial.load("gam-interstitial")
        awaitEvent("loaded gam-interstitial")
        XMediatorAds.interstitial.show("gam-interstitial", activity)
        awaitEvent("dismissed gam-interstitial")
        assertEquals(listOf("loaded", "showed", "impression", "dismissed").map { "$it gam-interstitial" }, events)

        events.clear()
        // Added before create and load, so the banner's log is expected to hold a click.
        MobileAds.clickedUnits += "/6499/gam-banner"
        XMediatorAds.banner.apply {
            // This listener records only loaded, impression and clicked, and the set comparison
            // below expects exactly those three.
            addListener(object : BannerAds.Listener {
                override fun onLoaded(placementId: String, loadResult: LoadResult) { events += "loaded $placementId" }
                override fun onImpression(placementId: String, impressionData: ImpressionData) { events += "impression $placementId" }
                override fun onClicked(placementId: String) { events += "clicked $placementId" }
            })
            // create runs first so getView has a view for the placement, and that view is attached
            // to the content before load.
            create("gam-banner", Banner.Size.Phone)
            activity.addContentView(getView("gam-banner"), ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            load("gam-banner")
        }
        // The click and the impression are awaited one after the other; the set comparison leaves
        // their order open, and only "loaded" is checked by position.
        awaitEvent("clicked gam-banner")
        StandInSdk.awaitMain { "impression gam-banner" in events }
        val bannerEvents = events.filter { it.endsWith(" gam-banner") }
        assertEquals("loaded gam-banner", bannerEvents.first())
        assertEquals(setOf("loaded", "impression", "clicked").map { "$it gam-banner" }.toSet(), bannerEvents.toSet())
        // The facade's view holds a wrapper whose first child is expected to be the
        // AdManagerAdView.
        assertTrue(((XMediatorAds.banner.getView("gam-banner") as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) is AdManagerAdView)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.google.inspector"])
    fun adInspectorOpensFromTheTestingToolsScreen() {
        start()
        // openDebuggingSuite starts the menu through the application, so the started intent is
        // read from the application's shadow.
        XMediatorAds.openDebuggingSuite(activity.application)
        // The recorded intent is only a request, so started builds and resumes its activity to get
        // the menu views.
        val menu = started(shadowOf(activity.application).nextStartedActivity)
        val testingTools = menu.findViewById<View>(com.drabenex.xmediator.core.R.id.buttonTestingTools)
        // The testing tools button is clicked only once it has become visible.
        StandInSdk.awaitMain { testingTools.visibility == View.VISIBLE }
        testingTools.performClick()
        val tools = started(shadowOf(menu).nextStartedActivity)
        val list = tools.findViewById<ViewGroup>(com.drabenex.xmediator.core.R.id.testingToolsList)
        // The Google button is found by its label; single fails if no button, or more than one,
        // carries that text.
        val google = activity.getString(com.drabenex.xmediator.core.R.string.com_weldedor_string_button_testing_tools_google)
        (0 until list.childCount).map { list.getChildAt(it) as Button }.single { it.text == google }.performClick()
        // Waits until at least one open is counted, then asserts exactly one, so a double open
        // from a single click would fail.
        StandInSdk.awaitMain { MobileAds.adInspectorOpens > 0 }
        assertEquals(1, MobileAds.adInspectorOpens)
    }
}
