package com.weldedor.android.xmediator.core.internal

import com.weldedor.android.xmediator.core.StandInSdk
import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.mediation.unity.UnityFullscreenAdapter
import com.unity3d.ads.UnityAds
import com.weldedor.android.xmediator.backend.StandInBackend
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * After startWith against the stand-in backend, a placement loads through the entry point
 * FullscreenAdController calls (ServiceLocator.placementLoadHandler): the backend's waterfall, the
 * Unity adapter made by class name, the Unity stand-in's load. Each test has a sandbox of its own
 * (a distinct instrumentation config), so the SDK's process-wide state starts fresh.
 */
@RunWith(RobolectricTestRunner::class)
class PlacementLoadTest {
    private val backend = StandInBackend()
    /**
     * Lazy, so the activity is built on first use in startSdk.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun startSdk() {
        UnityAds.reset()
        StandInSdk.pointAt(backend, activity.application)
        assertTrue(StandInSdk.startWith(activity, "app-key-known") is InitResult.Success)
        // Clearing after startup drops the init traffic, so the request counts below start from
        // zero.
        backend.clear()
    }

    @After
    fun stopBackend() = backend.stop()


    /** Runs the load off the main thread and idles the main looper, where adapters load, until it ends. */
    private fun load(placementId: String, format: AdFormat2 = AdFormat2.itt): Either<AdResult, LoadablePair> {
        val handler = ServiceLocator.placementLoadHandler(format, placementId)
        // Runs on IO so the test thread is free to idle the main looper, where adapters load,
        // until the Deferred completes.
        val result = CoroutineScope(Dispatchers.IO).async { handler.handleRequest(AdLoadData(placementId, CustomProperties())) }
        StandInSdk.awaitMain { result.isCompleted }
        // getCompleted is an opt-in API, hence the suppression; it is called only after
        // isCompleted is true.
        @Suppress("OPT_IN_USAGE")
        return result.getCompleted()
    }

    /** The event named [name] the backend received, once it arrives. */
    private fun receivedEvent(name: String): JsonObject {
        StandInSdk.awaitMain { name in backend.eventNames() }
        // Events may arrive across several batch requests, so all of them are flattened; single()
        // fails if the name appears twice.
        return backend.requestsTo(StandInBackend.EVENTS).flatMap { it.json()!!["events"].asJsonArray }
            .map { it.asJsonObject }.single { it["name"].asString == name }
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.load.interstitial"])
    fun knownPlacementLoadsTheUnityAdapterAndSendsItsMatchedRequestEvent() {
        // The cast throws if the load ended in an error.
        val loaded = (load("interstitial-1") as Either.Success).value

        assertTrue(loaded.loadable is UnityFullscreenAdapter)
        assertTrue(loaded.loadable.isReady())
        val success = AdapterResultMapper.toLoadResult(loaded.config).successResultOrNull()!!
        assertEquals("com.drabenex.xmediator.mediation.unity.XMediatorUnityMediationNetwork", success.information.classname)
        assertEquals(2.5f, success.ecpm)
        val waterfall = backend.requestsTo(StandInBackend.WATERFALL).single()
        // The placement id travels in the x3m-placement-id header, and the app key passed to
        // startWith reaches the waterfall request.
        assertEquals("interstitial-1", waterfall.header("x3m-placement-id"))
        assertEquals("app-key-known", waterfall.appKey)

        val event = receivedEvent("MatchedRequest")
        assertEquals(loaded.config.waterfallId, event["waterfall_id"].asString)
        assertEquals("interstitial", event["type"].asString)
        assertEquals("unity", event["winning_instance"].asJsonObject["name"].asString)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.load.nofill"])
    fun failingUnityPlacementEndsAsNoFillAndSendsAnUnmatchedRequestEvent() {
        UnityAds.failingPlacements += "Interstitial_Android"

        val error = (load("interstitial-1") as Either.Error).error as NoFillResult

        assertTrue(AdapterResultMapper.toLoadResult(error.loadResult).instances.single() is InstanceResult.Failure)
        val event = receivedEvent("UnmatchedRequest")
        assertTrue(event["waterfall_result"].asJsonArray.single().asJsonObject.has("error_code"))
        assertTrue(!event.has("winning_instance"))
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.load.disabled"])
    fun aDisabledAppIsNotRequested() {
        // With the app_disabled toggle, the handler returns AppDisabledError and makes no
        // waterfall request, as the zero count shows.
        XMediatorToggles.setInternalToggles(setOf("app_disabled"))

        assertEquals(AppDisabledError.INSTANCE, (load("rewarded-1", AdFormat2.rew) as Either.Error).error)
        assertEquals(0, backend.requestsTo(StandInBackend.WATERFALL).size)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.load.breaker"])
    fun whileTheGlobalCircuitBreakerIsOpenAPlacementLoadsFromItsLastWaterfall() {
        // A first successful load gives the placement a last waterfall to fall back on.
        assertTrue(load("interstitial-1") is Either.Success)

        // The backend answers 503 from now on; its errors (of any request) open the global circuit breaker
        // once past its default threshold of two, and while open it answers 995 without a request.
        backend.down = true
        assertTrue(load("interstitial-1") is Either.Error)
        // Loads at most three more times, stopping once the breaker is open.
        repeat(3) { if (!ServiceLocator.globalCircuitBreaker.isOpen) load("interstitial-1") }
        assertTrue(ServiceLocator.globalCircuitBreaker.isOpen)
        // The number of waterfall requests so far; the next load must not add any.
        val requests = backend.requestsTo(StandInBackend.WATERFALL).size

        // With the breaker open, the load still succeeds, from the stored waterfall and without a
        // new request.
        assertTrue(load("interstitial-1") is Either.Success)
        assertEquals(requests, backend.requestsTo(StandInBackend.WATERFALL).size)
    }
}
