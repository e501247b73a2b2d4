package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.mediation.unity.UnityFullscreenAdapter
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
 * After startWith against the stand-in backend, a placement loads through the entry point
 * FullscreenAdController calls (ServiceLocator.placementLoadHandler): the backend's waterfall, the
 * Unity adapter made by class name, the Unity stand-in's load. Each test has a sandbox of its own
 * (a distinct instrumentation config), so the SDK's process-wide state starts fresh.
 */
@RunWith(RobolectricTestRunner::class)
class PlacementLoadTest {
    private val backend = StandInBackend()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun startSdk() {
        UnityAds.reset()
        val url = backend.start()
        ServiceLocator.application = activity.application
        // The stored base URL is the setting that points the SDK at the stand-in backend.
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

    /** Runs the load off the main thread and idles the main looper, where adapters load, until it ends. */
    private fun load(placementId: String, format: AdFormat2 = AdFormat2.itt): Either<AdResult, LoadablePair> {
        val handler = ServiceLocator.placementLoadHandler(format)
        val result = CoroutineScope(Dispatchers.IO).async { handler.handleRequest(AdLoadData(placementId, CustomProperties())) }
        awaitMain { result.isCompleted }
        @Suppress("OPT_IN_USAGE")
        return result.getCompleted()
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.load.interstitial"])
    fun knownPlacementLoadsTheUnityAdapter() {
        val loaded = (load("interstitial-1") as Either.Success).value

        assertTrue(loaded.loadable is UnityFullscreenAdapter)
        assertTrue(loaded.loadable.isReady())
        val success = AdapterResultMapper.toLoadResult(loaded.config).successResultOrNull()!!
        assertEquals("com.drabenex.xmediator.mediation.unity.XMediatorUnityMediationNetwork", success.information.classname)
        assertEquals(2.5f, success.ecpm)
        val waterfall = backend.requestsTo(StandInBackend.WATERFALL).single()
        assertEquals("interstitial-1", waterfall.header("x3m-placement-id"))
        assertEquals("app-key-known", waterfall.appKey)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.load.rewarded"])
    fun rewardedPlacementLoadsARewardedAdapter() {
        val loaded = (load("rewarded-1", AdFormat2.rew) as Either.Success).value

        assertTrue(loaded.loadable is RewardedAdapter)
        assertEquals("rewarded", backend.requestsTo(StandInBackend.WATERFALL).single().header("x3m-adtype"))
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.load.unknown"])
    fun placementTheBackendDoesNotKnowIsNotRequested() {
        // The settings of init name the app's placements; loads of others are refused.
        assertEquals(PlacementDisabledError.INSTANCE, (load("no-such-placement") as Either.Error).error)
        assertEquals(0, backend.requestsTo(StandInBackend.WATERFALL).size)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.load.nofill"])
    fun failingUnityPlacementEndsAsNoFillWithTheInstanceFailure() {
        UnityAds.failingPlacements += "Interstitial_Android"

        val error = (load("interstitial-1") as Either.Error).error as NoFillResult

        assertTrue(AdapterResultMapper.toLoadResult(error.loadResult).instances.single() is InstanceResult.Failure)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.load.disabled"])
    fun aDisabledAppIsNotRequested() {
        XMediatorToggles.setInternalToggles(setOf("app_disabled"))

        assertEquals(AppDisabledError.INSTANCE, (load("rewarded-1", AdFormat2.rew) as Either.Error).error)
        assertEquals(0, backend.requestsTo(StandInBackend.WATERFALL).size)
    }
}
