package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.Either
import com.google.gson.JsonObject
import com.unity3d.ads.UnityAds
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.api.XMediatorAds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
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
 * A placement load after startWith sends its request event to the stand-in backend's
 * xmediator/events: MatchedRequest when the Unity adapter loaded, UnmatchedRequest on no fill.
 * Each test has a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
class LoadRequestEventTest {
    private val backend = StandInBackend()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun startSdk() {
        UnityAds.reset()
        val url = backend.start()
        ServiceLocator.application = activity.application
        runBlocking {
            ServiceLocator.hostRepository.saveHosts(arrayListOf(url))
            ServiceLocator.hostRepository.saveCurrentHost(url)
        }
        var result: InitResult? = null
        XMediatorAds.startWith(activity, "app-key-known") { result = it }
        awaitMain { result != null }
        assertTrue(result is InitResult.Success)
        backend.clear()
    }

    @After
    fun stopBackend() = backend.stop()

    private fun awaitMain(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun load(placementId: String): Either<AdResult, LoadablePair> {
        val handler = ServiceLocator.placementLoadHandler(AdFormat2.itt)
        val result = CoroutineScope(Dispatchers.IO).async { handler.handleRequest(AdLoadData(placementId, CustomProperties())) }
        awaitMain { result.isCompleted }
        @Suppress("OPT_IN_USAGE")
        return result.getCompleted()
    }

    /** The event named [name] the backend received, once it arrives. */
    private fun receivedEvent(name: String): JsonObject {
        awaitMain { name in backend.eventNames() }
        return backend.requestsTo(StandInBackend.EVENTS).flatMap { it.json()!!["events"].asJsonArray }
            .map { it.asJsonObject }.single { it["name"].asString == name }
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.events.matched"])
    fun aLoadedPlacementSendsItsMatchedRequestEvent() {
        val loaded = (load("interstitial-1") as Either.Success).value

        val event = receivedEvent("MatchedRequest")
        assertEquals("interstitial-1", event["placement_id"].asString)
        assertEquals(loaded.config.waterfallId, event["waterfall_id"].asString)
        assertEquals(loaded.config.adLifecycle.lifecycleId, event["lifecycle_id"].asString)
        assertEquals("interstitial", event["type"].asString)
        val winner = event["winning_instance"].asJsonObject
        assertEquals("unity", winner["name"].asString)
        assertEquals(2.5f, winner["ecpm"].asFloat)
        assertEquals(1, event["waterfall_result"].asJsonArray.size())
        assertEquals("app-key-known", backend.requestsTo(StandInBackend.EVENTS).first().appKey)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.events.unmatched"])
    fun aNoFillSendsAnUnmatchedRequestEventWithTheInstanceFailure() {
        UnityAds.failingPlacements += "Interstitial_Android"
        assertTrue((load("interstitial-1") as Either.Error).error is NoFillResult)

        val event = receivedEvent("UnmatchedRequest")
        assertEquals("interstitial-1", event["placement_id"].asString)
        val instance = event["waterfall_result"].asJsonArray.single().asJsonObject
        assertTrue(instance.has("error_code"))
        assertTrue(!event.has("winning_instance"))
    }
}
