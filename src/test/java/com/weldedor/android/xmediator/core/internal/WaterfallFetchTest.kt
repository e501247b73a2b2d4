/*
 * Posts waterfall requests straight to a StandInBackend with OkHttp, parses each body with Gson
 * into WaterfallResponseDto, and checks what ServiceLocator.sessionMapper builds from it. A known
 * placement must give one instance with its class name, params, eCPM, timeout and mode; an unknown
 * one must give an empty waterfall. The last test stores a response in the waterfall cache and
 * reads it back through the circuit breaker. Each test sets the application and app key on
 * ServiceLocator first, and every mapping uses one AdLifecycle, which the waterfall must carry.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.Gson
import com.weldedor.android.xmediator.backend.StandInBackend
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.time.Duration.Companion.milliseconds

/**
 * The stand-in's waterfall answer read as WaterfallResponseDto and mapped to the engine's Waterfall;
 * the waterfall cache keeps it for the circuit breaker.
 */
@RunWith(RobolectricTestRunner::class)
class WaterfallFetchTest {
    private val backend = StandInBackend()
    /**
     * The backend starts when the test instance is built, and its base URL is prefixed to every
     * request path.
     */
    private val baseUrl = backend.start()
    /**
     * Shared by every mapping; the tests only check that this same object comes back on the
     * waterfall.
     */
    private val lifecycle = AdLifecycle("lc-1", 1, UptimeClock(), null)

    @Before
    fun setUp() {
        // ServiceLocator is process-wide, so the application and app key are set again before each
        // test.
        ServiceLocator.application = RuntimeEnvironment.getApplication()
        ServiceLocator.appKey = "app-key-known"
    }

    @After
    fun stop() = backend.stop()

    private fun fetch(placementId: String, adType: String): WaterfallResponseDto {
        // The placement id goes in both the JSON body and an x3m header, and the backend's answer
        // differs for known and unknown placements.
        val body = """{"app":{"app_key":"app-key-known"},"placement_id":"$placementId"}""".toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(baseUrl + StandInBackend.WATERFALL).post(body)
            .header("x3m-placement-id", placementId).header("x3m-adtype", adType).build()
        // use closes the response once the body has been read as a string; !! fails the test if
        // there is no body.
        return OkHttpClient().newCall(request).execute().use { Gson().fromJson(it.body!!.string(), WaterfallResponseDto::class.java) }
    }

    @Test
    fun knownPlacementMapsToTheUnityInstance() {
        // The request is only setup; mapping the DTO with the shared lifecycle is the step under
        // test.
        val waterfall = ServiceLocator.sessionMapper.toSession(fetch("interstitial-1", "interstitial"), lifecycle)

        val instance = waterfall.instances.single()
        assertEquals("com.drabenex.xmediator.mediation.unity.XMediatorUnityMediationNetwork", instance.classname)
        assertEquals("Interstitial_Android", instance.params["placement_id"])
        // The backend answers this placement with an eCPM of 2.5 and a timeout of 10000 ms,
        // compared as a Float and a Duration.
        assertEquals(2.5f, instance.ecpm)
        assertEquals(10_000.milliseconds, instance.timeout)
        assertEquals(MediationKey.X3M, instance.mediationKey)
        assertEquals(AdFormatType.MEDIATION, instance.mode)
        // notifyParams carries the placement id that was requested, not the network's own
        // placement id in the instance params.
        assertEquals(mapOf("placement_id" to "interstitial-1"), waterfall.notifyParams)
        assertEquals(lifecycle, waterfall.adLifecycle)
    }

    @Test
    fun unknownPlacementIsAWaterfallWithoutInstances() {
        val waterfall = ServiceLocator.sessionMapper.toSession(fetch("no-such-placement", "interstitial"), lifecycle)

        assertEquals(emptyList<WaterfallAdapterConfiguration>(), waterfall.instances)
        // An unknown placement maps to a confidence threshold of -1 and no next phase.
        assertEquals(-1, waterfall.confidenceThreshold)
        assertNull(waterfall.nextPhase)
    }

    @Test
    fun circuitBreakerServesTheCachedWaterfall() = runBlocking {
        // The cache is filled first so the circuit breaker has a waterfall to serve; the !! fails
        // the test if it returns null.
        ServiceLocator.waterfallCache.saveWaterfall("rewarded-1", fetch("rewarded-1", "rewarded"))

        val cached = ServiceLocator.waterfallCircuitBreaker.getWaterfall("rewarded-1", "rewarded")!!

        // The cached DTO maps just like a fresh one, to the rewarded placement's single instance.
        val instance = ServiceLocator.sessionMapper.toSession(cached, lifecycle).instances.single()
        assertEquals("com.drabenex.xmediator.mediation.unity.XMediatorUnityMediationNetwork", instance.classname)
        assertEquals("Rewarded_Android", instance.params["placement_id"])
    }
}
