/*
 * Checks how TestModeResolver turns InitSettings into RuntimeSettings when ad simulation, the
 * developer settings toggle and a stored test mode override are in play. Before each test, a fresh
 * preferences DataStore in a temporary folder is handed to DeveloperSettingsHelper. After each
 * test, the toggles, ad simulation and the override are cleared, so process-wide helper state does
 * not leak into the next test.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The test mode and verbose flags an init runs with, as the developer settings change them. */
@RunWith(RobolectricTestRunner::class)
class TestModeResolverTest {
    /**
     * Gives each test its own folder, removed afterwards, so the stored preferences start empty.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var store: DataStore<Preferences>

    @Before
    fun setUp() {
        // The file is created and then deleted at once, so only its path is used and the store
        // writes the file itself; the name keeps the preferences_pb extension the preferences
        // DataStore requires.
        store = PreferenceDataStoreFactory.create { folder.newFile("developer_settings.preferences_pb").also { it.delete() } }
        DeveloperSettingsHelper.setDataStore(store)
    }

    @After
    fun reset() {
        XMediatorToggles.setToggles(emptySet())
        DeveloperSettingsHelper.setAdSimulationEnabled(false)
        // Clearing the override also waits until the store shows the key removed.
        setOverrideAndReload(null)
    }

    /** The developer settings screen stores the override; the next init reads it back. */
    private fun setOverrideAndReload(value: Boolean?) = runBlocking {
        DeveloperSettingsHelper.setOverrideTestMode(value)
        // Stored form of the override: true as 1, false as 0, and null as the key being absent.
        val expected = when (value) { true -> 1; false -> 0; null -> null }
        // The store may show the write only after the setter returns, so this polls every 10 ms
        // for up to 5 s; after the deadline it moves on and any mismatch surfaces in the
        // assertions.
        val deadline = System.currentTimeMillis() + 5_000
        while (store.data.first()[DeveloperSettingsHelper.X3M_OVERRIDE_TEST_MODE_KEY] != expected && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }
        // Loads the override from the store the way an init would, so the resolver sees the new
        // value.
        DeveloperSettingsHelper.initOverrideTestMode(store)
    }

    @Test
    fun adSimulationForcesTestMode() {
        DeveloperSettingsHelper.setAdSimulationEnabled(true)

        // Ad simulation turns test mode on even though the settings ask for test = false, while
        // verbose stays off.
        assertEquals(RuntimeSettings(testMode = true, verbose = false), TestModeResolver.resolve(InitSettings(test = false)))
    }

    @Test
    fun overrideAppliesOnlyWithTheDeveloperSettingsToggleAndTurnsVerboseOn() {
        setOverrideAndReload(true)

        // Without the debugging_suite_developer_settings toggle, the stored override is ignored
        // and the settings pass through unchanged.
        assertEquals(RuntimeSettings(false, false), TestModeResolver.resolve(InitSettings(test = false)))

        XMediatorToggles.setToggles(setOf("debugging_suite_developer_settings"))
        // With the toggle, the override forces test mode on and turns verbose on as well.
        assertEquals(RuntimeSettings(true, true), TestModeResolver.resolve(InitSettings(test = false)))

        setOverrideAndReload(false)
        // An override of false beats test = true, and verbose is still turned on.
        val forcedOff = TestModeResolver.resolve(InitSettings(test = true))
        assertEquals(false to true, forcedOff.first to forcedOff.second)
    }

    @Test
    fun initSettingsPassThroughWithoutOverride() {
        XMediatorToggles.setToggles(setOf("debugging_suite_developer_settings"))

        // With the toggle but no override, test and verbose each come straight from InitSettings.
        assertEquals(RuntimeSettings(true, false), TestModeResolver.resolve(InitSettings(test = true)))
        assertEquals(RuntimeSettings(false, true), TestModeResolver.resolve(InitSettings(verbose = true)))
    }
}
