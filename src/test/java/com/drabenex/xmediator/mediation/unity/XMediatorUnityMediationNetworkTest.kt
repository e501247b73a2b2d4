/*
 * Tests the Unity network adapter without the mediation engine. The network is created by
 * reflection; rewarded initializes it with game-1, builds a rewarded adapter and sets its load,
 * show and reward listeners, which all append to the shared events list. Tests then call load and
 * show on the adapter directly, and awaitEvents pumps the main looper until enough callbacks have
 * arrived. setUp resets UnityAds and clears MetaData.committed, so each test reads only its own
 * metadata commits, and skipped or failing placements are set on UnityAds before the adapter
 * loads.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MetaData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.weldedor.android.xmediator.core.api.ConsentUtils
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import java.lang.ref.WeakReference

/** A sandbox of its own: the network reads AC consent through ConsentUtils, over ServiceLocator's consent store. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["sandbox.unity.network"])
class XMediatorUnityMediationNetworkTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built eagerly when the test object is made, and handed to the network only as a
     * WeakReference.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()

    /** Created by class name and driven through its interfaces, as the engine does. */
    private val network = Class.forName("com.drabenex.xmediator.mediation.unity.XMediatorUnityMediationNetwork")
        .getDeclaredConstructor().newInstance() as InitializableNetwork

    @Before
    fun setUp() {
        UnityAds.reset()
        MetaData.committed.clear()
    }

    /**
     * Every call first initializes the network with game-1 and asserts success, then creates the
     * adapter; the listeners are set on it before any load.
     */
    private fun rewarded(params: Map<String, Any>): RewardedAdapter = runBlocking {
        assertEquals(Either.Success(Unit), network.initialize(mapOf("game_id" to "game-1"), app, WeakReference(activity)))
        val created = (network as MediationNetwork).createRewardedAdapter(params, app, WeakReference(activity))
        (created as Either.Success).value.apply {
            loadListener = object : LoadableListener {
                override fun onLoaded(info: AdapterLoadInfo) { events += "loaded" }
                override fun onFailedToLoad(error: AdapterLoadError) { events += "failed $error" }
            }
            showListener = object : AdapterShowListener {
                override fun onShowed() { events += "showed" }
                // Both impression callbacks are ignored, so the log holds only loads, shows,
                // clicks, rewards, dismissals and failures.
                override fun onNetworkImpression() = Unit
                override fun onNetworkImpression(info: AdapterImpressionInfo) = Unit
                override fun onClicked() { events += "clicked" }
                override fun onDismissed() { events += "dismissed" }
                override fun onFailedToShow(error: AdapterShowError) { events += "show failed $error" }
            }
            // The reward callback adds "reward", which the completed show expects between showed
            // and dismissed.
            rewardListener = RewardListener { events += "reward" }
        }
    }

    /** Idles the main looper until [count] events came (markup fetches answer on OkHttp's threads). */
    private fun awaitEvents(count: Int, done: () -> Boolean = { events.size >= count }) {
        // Five-second cap: if done never holds, the loop ends quietly and the following assertion
        // reports what events holds.
        val deadline = System.currentTimeMillis() + 5_000
        // Idled once before the first check, so callbacks already queued are delivered even when
        // done is already true.
        shadowOf(Looper.getMainLooper()).idle()
        while (!done() && System.currentTimeMillis() < deadline) {
            // Short sleeps let work on other threads post to the main looper between idles.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun initializesLoadsAndShowsARewardedAdThatCompletes() {
        val adapter = rewarded(mapOf("placement_id" to "Rewarded_Android"))
        // The consent values go into the app's default preferences file, packageName plus
        // "_preferences", written synchronously with commit.
        app.getSharedPreferences(app.packageName + "_preferences", 0).edit().putString("IABTCF_AddtlConsent", "2~1.35.41~dv.9")
            // Without a TC string, ConsentUtils answers with the host's consent instead of the CMP's.
            .putString("IABTCF_TCString", "CP-tc-string").commit()
        // ConsentUtils reads consent through ServiceLocator, so the application is set there
        // before asking.
        ServiceLocator.application = app
        // A count of 0 with its own done: waits only until hasAcConsent(35) gives a non-null
        // answer.
        awaitEvents(0) { ConsentUtils.hasAcConsent(35) != null }
        // The same game id as the earlier initialize, with the AC vendor id and the do-not-sell
        // flag added.
        val consentParams = mapOf("game_id" to "game-1", "ac_vendor_id" to "35", "com_drabenex_xmediator_do_not_sell" to true)
        assertEquals(Either.Success(true), runBlocking { network.isInitialized(consentParams, app) })
        // With these parameters the committed metadata must be exactly gdpr.consent true and
        // privacy.consent false.
        assertEquals(mapOf("gdpr.consent" to true, "privacy.consent" to false), MetaData.committed)
        // A different game id on the already initialized network gives ReInitialization as an
        // error.
        assertEquals(Either.Error(AdapterLoadError.ReInitialization), runBlocking { network.isInitialized(mapOf("game_id" to "game-2"), app) })
        val token = runBlocking { (network as ServerBidderNetwork).createVideoServerBidderAdapter().let { (it as Either.Success).value.getServerParams() } }
        // The buyer_uid token from the server bidder must begin with the game id and a colon.
        assertTrue(token.toString(), (token as Either.Success).value.serverParams["buyer_uid"].toString().startsWith("game-1:"))

        adapter.load()
        awaitEvents(1)
        assertEquals(listOf("loaded"), events)
        assertTrue(adapter.isReady())
        adapter.show(activity)
        awaitEvents(4)
        // Four callbacks in order, with the reward before the dismissal.
        assertEquals(listOf("loaded", "showed", "reward", "dismissed"), events)
    }

    @Test
    fun aSkippedShowDismissesWithoutReward() {
        // Set before the adapter is built, so this placement's show is skipped.
        UnityAds.skippedPlacements += "Rewarded_Android"
        val adapter = rewarded(mapOf("placement_id" to "Rewarded_Android"))
        adapter.load()
        awaitEvents(1)
        adapter.show(activity)
        awaitEvents(3)
        // A skipped show still reports showed and dismissed, but no reward.
        assertEquals(listOf("loaded", "showed", "dismissed"), events)
    }

    @Test
    fun noFillAndAnUnreachableMarkupUrlFailTheLoad() {
        UnityAds.failingPlacements += "Rewarded_Android"
        // This placement is marked as failing, which must give RequestFailed with errorName
        // NO_FILL.
        rewarded(mapOf("placement_id" to "Rewarded_Android")).load()
        awaitEvents(1)
        assertEquals(listOf("failed ${AdapterLoadError.RequestFailed(errorName = "NO_FILL")}"), events)

        // Cleared so the second adapter's failure is the only entry.
        events.clear()
        // The adm_url points at a loopback port that the test expects to be unreachable, so the
        // markup fetch fails.
        rewarded(mapOf("placement_id" to "Other", "adm_url" to "http://127.0.0.1:9/markup")).load()
        awaitEvents(1)
        // Only the start of the failure text, through the adapter code, is checked; the full
        // events list is the failure message.
        assertTrue(events.toString(), events.single().startsWith("failed RequestFailed {adapterCode: 100101"))
    }
}
