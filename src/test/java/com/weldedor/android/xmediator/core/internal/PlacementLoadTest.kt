package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.mediation.unity.UnityFullscreenAdapter
import com.unity3d.ads.UnityAds
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.domain.context.ToggleableActivityProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** One stand-in backend for the process: the engine's Retrofit clients keep the base URL they were built with. */
internal object LoadBackend {
    val backend = StandInBackend()
    val url: String by lazy { backend.start() }
}

/**
 * A placement loads through the entry point FullscreenAdController calls (ServiceLocator's
 * placement load handler): the stand-in backend's waterfall, the Unity adapter made by class name,
 * the Unity stand-in's load.
 */
@RunWith(RobolectricTestRunner::class)
class PlacementLoadTest {
    private val backend = LoadBackend.backend
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun setUp() {
        ServiceLocator.application = RuntimeEnvironment.getApplication()
        ServiceLocator.appKey = "app-key-known"
        ServiceLocator.activityProvider = ToggleableActivityProvider({ activity }, { activity })
        HostSupplier.hostProvider = { LoadBackend.url }
        // Other tests of this process may have left the host switcher on a host of theirs.
        XMediatorToggles.setInternalToggles(setOf("host_switching_disabled"))
        backend.clear()
    }

    @After
    fun tearDown() {
        XMediatorToggles.setInternalToggles(emptySet())
        ServiceLocator.debugRetrofitLazy.value.values = null
        // The Unity SDK stays initialized, as the engine's network does; only the steering is reset.
        UnityAds.failingPlacements.clear()
    }

    /** Runs the load off the main thread and idles the main looper, where adapters load, until it ends. */
    private fun load(placementId: String, format: AdFormat2 = AdFormat2.itt): Either<AdResult, LoadablePair> {
        val handler = ServiceLocator.placementLoadHandler(format)
        val result: Deferred<Either<AdResult, LoadablePair>> =
            CoroutineScope(Dispatchers.IO).async { handler.handleRequest(AdLoadData(placementId, CustomProperties())) }
        val deadline = System.currentTimeMillis() + 10_000
        while (!result.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        @Suppress("OPT_IN_USAGE")
        return result.getCompleted()
    }

    @Test
    fun knownPlacementLoadsTheUnityAdapter() {
        val loaded = (load("interstitial-1") as Either.Success).value

        assertTrue(loaded.loadable is UnityFullscreenAdapter)
        assertTrue(loaded.loadable.isReady())
        val result = AdapterResultMapper.toLoadResult(loaded.config)
        val success = result.successResultOrNull()!!
        assertEquals("com.drabenex.xmediator.mediation.unity.XMediatorUnityMediationNetwork", success.information.classname)
        assertEquals(2.5f, success.ecpm)
        val waterfall = backend.requestsTo(StandInBackend.WATERFALL).single()
        assertEquals("interstitial-1", waterfall.header("x3m-placement-id"))
        assertEquals("app-key-known", waterfall.appKey)
    }

    @Test
    fun rewardedPlacementLoadsARewardedAdapter() {
        val loaded = (load("rewarded-1", AdFormat2.rew) as Either.Success).value

        assertTrue(loaded.loadable is RewardedAdapter)
        assertEquals("rewarded", backend.requestsTo(StandInBackend.WATERFALL).single().header("x3m-adtype"))
    }

    @Test
    fun unknownPlacementEndsAsNoFill() {
        val error = (load("no-such-placement") as Either.Error).error

        assertTrue(error is NoFillResult)
        assertEquals(emptyList<InstanceResult>(), AdapterResultMapper.toLoadResult((error as NoFillResult).loadResult).instances)
    }

    @Test
    fun failingUnityPlacementEndsAsNoFillWithTheInstanceFailure() {
        UnityAds.failingPlacements += "Interstitial_Android"

        val error = (load("interstitial-1") as Either.Error).error as NoFillResult

        assertTrue(AdapterResultMapper.toLoadResult(error.loadResult).instances.single() is InstanceResult.Failure)
    }

    @Test
    fun aDisabledAppOrAPlacementOutsideTheSettingsIsNotRequested() {
        ServiceLocator.debugRetrofitLazy.value.values = setOf("rewarded-1")
        assertEquals(PlacementDisabledError.INSTANCE, (load("interstitial-1") as Either.Error).error)

        XMediatorToggles.setInternalToggles(setOf("host_switching_disabled", "app_disabled"))
        assertEquals(AppDisabledError.INSTANCE, (load("rewarded-1", AdFormat2.rew) as Either.Error).error)
        assertEquals(emptyList<Any>(), backend.requestsTo(StandInBackend.WATERFALL))
    }
}
