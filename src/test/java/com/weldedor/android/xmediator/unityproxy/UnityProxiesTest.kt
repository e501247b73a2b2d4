/*
 * Before each test, UnityAds is reset and StandInSdk is pointed at a fresh StandInBackend; each
 * test then starts through XMediatorAdsProxy.startWith and drives one group of proxies.
 * StandInSdk.awaitMain waits until an expected entry appears in events. Static proxies report
 * through one shared listener as "event placement". Per-instance ids from AppOpenProxy and
 * BannerProxy report through InstanceListener as "name event". Proxy getters run on a separate
 * thread through fromUnityThread, so the main looper keeps running during the call.
 */
package com.weldedor.android.xmediator.unityproxy

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.android.xmediator.unityproxy.appopen.AppOpenProxy
import com.drabenex.android.xmediator.unityproxy.banner.BannerProxy
import com.drabenex.android.xmediator.unityproxy.banner.UnityBannerListener
import com.drabenex.android.xmediator.unityproxy.dto.AdOpportunityEventDto
import com.drabenex.android.xmediator.unityproxy.dto.AppEventDto
import com.drabenex.android.xmediator.unityproxy.dto.ConsentInformationDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.InitResultDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.InstanceDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto
import com.drabenex.android.xmediator.unityproxy.initialize.UnityInitCallback
import com.unity3d.ads.UnityAds
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.unityproxy.banner.BannerAdsProxy
import com.weldedor.android.xmediator.unityproxy.banner.UnityBannerAdsListener
import com.weldedor.android.xmediator.unityproxy.events.EventTrackerProxy
import com.weldedor.android.xmediator.unityproxy.fullscreen.AppOpenAdsProxy
import com.weldedor.android.xmediator.unityproxy.fullscreen.InterstitialAdsProxy
import com.weldedor.android.xmediator.unityproxy.fullscreen.RewardedAdsProxy
import com.weldedor.android.xmediator.unityproxy.fullscreen.UnityRewardedAdsListener
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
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
 * The Unity bridges as the Unity side calls them: static proxies and per-instance wrappers, the SDK
 * started through XMediatorAdsProxy against the stand-in backend, answers read from the DTOs on
 * the Unity side's listeners (called on the proxies' background thread).
 */
@RunWith(RobolectricTestRunner::class)
class UnityProxiesTest {
    /**
     * A new backend for each test instance, stopped after each test.
     */
    private val backend = StandInBackend()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    /**
     * Synchronized, because listeners append from another thread while the test thread reads.
     */
    private val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * The load result for each placement, read by the DTO assertions.
     */
    private val loadResults = Collections.synchronizedMap(mutableMapOf<String, LoadResultDto>())
    private val impressions = Collections.synchronizedMap(mutableMapOf<String, ImpressionDataDto>())

    /**
     * Shared by the interstitial, rewarded and app-open static proxies.
     */
    private val unityListener = object : UnityRewardedAdsListener {
        override fun onLoaded(placementId: String, loadResult: LoadResultDto) {
            // putIfAbsent keeps the first load result for each placement, so a later load cannot
            // replace the one the assertions read.
            loadResults.putIfAbsent(placementId, loadResult)
            events += "loaded $placementId"
        }
        override fun onShowed(placementId: String) { events += "showed $placementId" }
        override fun onImpression(placementId: String, impressionData: ImpressionDataDto) {
            // Unlike load results, the latest impression for each placement replaces any earlier
            // one.
            impressions[placementId] = impressionData
            events += "impression $placementId"
        }
        override fun onEarnedReward(placementId: String) { events += "earnedReward $placementId" }
        override fun onDismissed(placementId: String) { events += "dismissed $placementId" }
        override fun onFailedToShow(placementId: String, showError: ShowErrorDto) { events += "failedToShow $placementId" }
    }

    /** The events of one per-instance ad (AppOpenProxy, BannerProxy), each as "instance event". */
    private inner class InstanceListener(private val name: String) : UnityBannerListener {
        /**
         * Prebidding and network impression callbacks record nothing, so they never appear in
         * events.
         */
        override fun onPrebiddingFinished(results: Array<InstanceDto>) {}
        override fun onLoaded(loadResult: LoadResultDto, extras: Map<String, Any?>) { events += "$name loaded" }
        /**
         * The entry includes the error message, so a failed load shows its reason when an
         * assertion on events fails.
         */
        override fun onFailedToLoad(loadError: LoadErrorDto, loadResult: LoadResultDto?) { events += "$name failedToLoad ${loadError.message}" }
        override fun onFailedToShow(showError: ShowErrorDto) { events += "$name failedToShow" }
        override fun onShowed() { events += "$name showed" }
        override fun onImpression(impressionData: ImpressionDataDto) { events += "$name impression" }
        override fun onNetworkImpression(instances: Array<InstanceDto>, extras: Map<String, Any?>) {}
        override fun onClicked() { events += "$name clicked" }
        override fun onDismissed() { events += "$name dismissed" }
    }

    @Before
    fun pointAtBackend() {
        // UnityAds is reset before the SDK is pointed at the backend.
        UnityAds.reset()
        StandInSdk.pointAt(backend, activity.application)
    }

    @After
    fun stopBackend() = backend.stop()

    /** XMediatorAdsProxy.startWith as Unity calls it, waiting for the Unity callback. */
    private fun startWith(settings: InitSettingsDto = InitSettingsDto(null, null, null, test = false, verbose = false)): InitResultDto {
        // Carries the result from the callback's thread to the test thread; it stays null until
        // onInitCompleted runs, which is what the wait checks.
        val result = AtomicReference<InitResultDto>()
        XMediatorAdsProxy.startWith(activity, "2022.3.1f1", "app-key-known", settings, object : UnityInitCallback {
            override fun onInitCompleted(initResult: InitResultDto) = result.set(initResult)
        })
        // The wait keeps the main looper running until the callback has fired.
        StandInSdk.awaitMain { result.get() != null }
        return result.get()
    }

    /** A call from Unity's own thread, while the main looper runs what it posts. */
    private fun <T> fromUnityThread(call: () -> T): T {
        val result = AtomicReference<T>()
        // The call runs on its own thread while the test thread keeps the main looper going
        // through awaitMain; once that thread ends, the result is read from the reference.
        val unityThread = thread { result.set(call()) }
        StandInSdk.awaitMain { !unityThread.isAlive }
        return result.get()
    }

    /**
     * Waits for an exact entry such as "loaded interstitial-1" or "instance loaded".
     */
    private fun awaitEvent(event: String) = StandInSdk.awaitMain { event in events }

    @Test
    @Config(instrumentedPackages = ["sandbox.unityproxy.init"])
    fun startWithHandsTheInitResultToUnityAndConsentAndUserPropertiesReadBack() {
        val initResult = startWith()
        assertTrue(initResult.isSuccess)
        // Success is expected to carry a non-empty session id; the !! fails the test if the id is
        // null.
        assertTrue(initResult.sessionId!!.isNotEmpty())
        assertTrue(XMediatorAdsProxy.isInitialized())

        // Consent given, with do-not-sell and child-directed false and the last two fields null.
        XMediatorAdsProxy.setConsentInformation(ConsentInformationDto(true, false, false, null, null))
        XMediatorAdsProxy.setUserId("unity-user")
        XMediatorAdsProxy.setCustomPropertyString("level", "12")
        // The setters take effect asynchronously, so the test waits until the facade shows both
        // the consent and a custom property.
        StandInSdk.awaitMain {
            XMediatorAds.getConsentInformation().hasUserConsent == true &&
                XMediatorAds.UserProperties.get().customProperties.all.isNotEmpty()
        }

        // Read back through the proxy on a separate thread, the way Unity calls it.
        val consent = fromUnityThread { XMediatorAdsProxy.getConsentInformation() }
        assertEquals(listOf(true, false, false), listOf(consent.hasUserConsent, consent.doNotSell, consent.isChildDirected))
        val userProperties = fromUnityThread { XMediatorAdsProxy.getUserProperties() }
        assertEquals("unity-user", userProperties.userId)
        // The string property lands in stringProperties, with the value kept as the string "12".
        assertEquals(mapOf("level" to "12"), userProperties.customProperties!!.stringProperties)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.unityproxy.fullscreen"])
    fun interstitialAndRewardedProxiesLoadAndShowWithTheirDtos() {
        startWith()
        InterstitialAdsProxy.addListener(unityListener)
        RewardedAdsProxy.addListener(unityListener)
        // Both loads run at once, and each wait accepts either finishing order.
        InterstitialAdsProxy.load("interstitial-1")
        RewardedAdsProxy.load("rewarded-1")
        awaitEvent("loaded interstitial-1")
        awaitEvent("loaded rewarded-1")
        assertTrue(InterstitialAdsProxy.isReady("interstitial-1") && RewardedAdsProxy.isReady("rewarded-1"))

        // Each show is awaited until its dismissal before the next starts, which fixes the order
        // of the events.
        InterstitialAdsProxy.show("interstitial-1", activity)
        awaitEvent("dismissed interstitial-1")
        RewardedAdsProxy.show("rewarded-1", activity)
        awaitEvent("dismissed rewarded-1")

        // Loaded entries are dropped because the two loads finish in either order; the rest must
        // be exactly this sequence, with earnedReward only for the rewarded ad.
        assertEquals(
            listOf("showed", "impression", "dismissed").map { "$it interstitial-1" } +
                listOf("showed", "impression", "earnedReward", "dismissed").map { "$it rewarded-1" },
            events.filterNot { it.startsWith("loaded") }
        )
        val loadResult = loadResults.getValue("interstitial-1")
        // One instance was tried in the waterfall, and it succeeded.
        assertEquals(listOf("success"), loadResult.instances.map { it.result })
        val impression = impressions.getValue("interstitial-1")
        assertEquals("interstitial-1", impression.placementId)
        // The matching waterfall id ties the impression to the load reported earlier.
        assertEquals(loadResult.waterfallId, impression.waterfallResult.waterfallId)
        // The ad types as the DTO spells them.
        assertEquals("INTERSTITIAL", impression.adType)
        assertEquals("REWARDED_VIDEO", impressions.getValue("rewarded-1").adType)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.unityproxy.appopen"])
    fun appOpenProxiesLoadAndShow() {
        startWith()
        AppOpenAdsProxy.addListener(unityListener)
        AppOpenAdsProxy.load("app-open-1")
        awaitEvent("loaded app-open-1")
        AppOpenAdsProxy.show("app-open-1", activity)
        awaitEvent("dismissed app-open-1")
        // toList takes a snapshot of the synchronized list for the comparison.
        assertEquals(listOf("loaded", "showed", "impression", "dismissed").map { "$it app-open-1" }, events.toList())

        events.clear()
        // create returns an id at once; every later call goes through that id, and its events
        // carry the "instance" prefix.
        val instanceId = AppOpenProxy.create(activity, "app-open-1", false, false, InstanceListener("instance"))
        // Until the main thread has run the create, the instance is not ready.
        assertFalse(AppOpenProxy.isReady(instanceId))
        AppOpenProxy.load(instanceId, null)
        awaitEvent("instance loaded")
        assertTrue(AppOpenProxy.isReady(instanceId))
        AppOpenProxy.show(instanceId, activity)
        awaitEvent("instance dismissed")
        assertEquals(listOf("loaded", "showed", "impression", "dismissed").map { "instance $it" }, events.filter { it.startsWith("instance") })
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.unityproxy.banner"])
    fun bannerProxiesLoadABannerAndPlaceItWhereUnityAsks() {
        startWith()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // A banner instance at (10, 20) dp shows itself once loaded.
        val instanceId = BannerProxy.create(activity, "banner-1", 0, 10, 20, false, false, InstanceListener("instance"))
        // Not ready straight after create, before any load.
        assertFalse(BannerProxy.isReady(instanceId))
        BannerProxy.load(instanceId, null)
        awaitEvent("instance loaded")
        // The instance banner is found as the content child with top-left FrameLayout gravity; the
        // facade banner later uses bottom center, so the two cannot be confused.
        fun instanceView() = (0 until content.childCount).map { content.getChildAt(it) }
            .firstOrNull { (it.layoutParams as? FrameLayout.LayoutParams)?.gravity == Gravity.TOP or Gravity.LEFT }
        // Waits until the view is both attached and visible.
        StandInSdk.awaitMain { instanceView()?.visibility == View.VISIBLE }
        assertTrue(BannerProxy.isReady(instanceId))
        val density = android.content.res.Resources.getSystem().displayMetrics.density
        val params = instanceView()!!.layoutParams as FrameLayout.LayoutParams
        // Margins are dp times the display density, truncated to int; at density 1.5, 10 dp gives
        // 15 px and 20 dp gives 30 px.
        assertEquals(listOf((10 * density).toInt(), (20 * density).toInt()), listOf(params.leftMargin, params.topMargin))
        // Each banner keeps itself on top of the others: one at a time.
        BannerProxy.destroy(instanceId)
        // Destroy removes the view from content, so no top-left child remains.
        StandInSdk.awaitMain { instanceView() == null }

        // Only onLoaded is overridden; the interface's other callbacks keep their default bodies.
        BannerAdsProxy.addListener(object : UnityBannerAdsListener {
            override fun onLoaded(placementId: String, loadResult: LoadResultDto) { events += "loaded $placementId" }
        })
        BannerAdsProxy.create(activity, "banner-1", 0, 1)
        BannerAdsProxy.load("banner-1")
        awaitEvent("loaded banner-1")
        BannerAdsProxy.show("banner-1")
        // The facade's banner for the placement becomes visible once shown.
        StandInSdk.awaitMain { XMediatorAds.banner.getView("banner-1")?.visibility == View.VISIBLE }
        val facadeView = XMediatorAds.banner.getView("banner-1")!!
        // The facade banner sits directly in the activity's content view, at bottom center.
        assertEquals(content, facadeView.parent)
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, (facadeView.layoutParams as FrameLayout.LayoutParams).gravity)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.unityproxy.events"])
    fun eventTrackerProxySendsAnAppEventAndAnAdOpportunity() {
        startWith()
        // Each track call runs on its own thread, and the test waits for it to end before the next
        // call.
        fromUnityThread { EventTrackerProxy.trackAppEvent(AppEventDto("boss_defeated", null)) }
        fromUnityThread { EventTrackerProxy.trackAdOpportunity(AdOpportunityEventDto("Rewarded", "shop")) }
        // Both event names must have reached the backend before the request bodies are searched.
        StandInSdk.awaitMain { "AppEvent" in backend.eventNames() && "AdOpportunity" in backend.eventNames() }
        // Flattens the events arrays of every request to the events endpoint, since the two events
        // may arrive in one batch or in several; single fails on zero or duplicate AppEvent
        // entries.
        val appEvent = backend.requestsTo(StandInBackend.EVENTS).flatMap { it.json()!!["events"].asJsonArray }
            .map { it.asJsonObject }.single { it["name"].asString == "AppEvent" }["app_event"].asJsonObject
        assertEquals("boss_defeated", appEvent["name"].asString)
        val opportunity = backend.requestsTo(StandInBackend.EVENTS).flatMap { it.json()!!["events"].asJsonArray }
            .map { it.asJsonObject }.single { it["name"].asString == "AdOpportunity" }
        // The ad opportunity's type is sent in lower case, so "Rewarded" becomes "rewarded", with
        // ad space "shop".
        assertEquals("rewarded/shop", "${opportunity["type"].asString}/${opportunity["ad_space"].asString}")
    }
}
