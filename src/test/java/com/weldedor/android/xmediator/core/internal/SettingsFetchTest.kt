package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.backend.StandInBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The init flow's settings fetch against the stand-in backend applies the backend's toggles.
 * ServiceLocator is a process-wide object and Robolectric shares one sandbox (and its statics)
 * among tests of the same configuration; each test names its own instrumented package only to get
 * a sandbox of its own, so the settings are fetched for its app key on a fresh ServiceLocator.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsFetchTest {
    private val backend = StandInBackend()

    @After
    fun tearDown() {
        backend.stop()
        XMediatorToggles.setInternalToggles(emptySet())
    }

    private fun fetchSettings(appKey: String): SettingsFetchCoordinator = runBlocking {
        ServiceLocator.application = RuntimeEnvironment.getApplication()
        ServiceLocator.appKey = appKey
        val host = backend.start().trimEnd('/')
        ServiceLocator.hostRepository.saveHosts(arrayListOf(host))
        ServiceLocator.hostRepository.saveCurrentHost(host)
        ServiceLocator.settingsFetchCoordinator.apply { execute() }
    }

    @Test
    @Config(instrumentedPackages = ["settingsfetchtest.disabled"])
    fun theDisabledKeysTogglesDisableTheApp() {
        val coordinator = fetchSettings("app-key-disabled")

        assertTrue(coordinator.isReady())
        assertTrue(XMediatorToggles.isAppDisabled)
        assertEquals("app-key-disabled", backend.requestsTo(StandInBackend.SETTINGS).single().appKey)
    }

    @Test
    @Config(instrumentedPackages = ["settingsfetchtest.known"])
    fun theKnownKeyLeavesTheAppEnabled() {
        val coordinator = fetchSettings("app-key-known")

        assertTrue(coordinator.isReady())
        assertFalse(XMediatorToggles.isAppDisabled)
        assertEquals(setOf("interstitial-1", "rewarded-1", "app-open-1"), ServiceLocator.debugRetrofitLazy.value.values)
    }
}
