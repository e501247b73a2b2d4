/*
 * Checks ad simulation end to end through the debugging suite and the core Interstitial API.
 * configure opens the simulation screen from the suite's menu, sets its switches and runs the
 * screen down to destroy. Loads must follow it, because the settings apply only after that.
 * loadInterstitial creates a fresh interstitial whose listener writes into the test's shared
 * loaded, failure and events variables. Those variables must be reset between loads for the next
 * wait to see a new result. Each show starts a fullscreen creative activity, which the test builds
 * from the started intent and then closes by its button, and, after a rotation, by back.
 */
package com.weldedor.android.xmediator.core.debuggingsuite

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.AdSimulationConfigActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.fullscreen.AdSimulationFullscreenActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.LoomitDebuggingSuiteActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Ad simulation from the program's start: switched on in its screen of the Loomit suite, an
 * interstitial loads from the simulated network and shows its simulated creative; a load error set
 * in the screen fails the next load.
 */
@RunWith(RobolectricTestRunner::class)
class AdSimulationTest {
    private val backend = StandInBackend()

    @After
    fun stop() = backend.stop()

    @Test
    @Config(instrumentedPackages = ["sandbox.dsuite.adsimulation"])
    fun aSimulatedInterstitialLoadsShowsAndClosesAndASimulatedLoadErrorFailsTheLoad() {
        val app = RuntimeEnvironment.getApplication()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Unlike the other suites' tests, Unity is not reset here; the loads below go to the
        // simulated network.
        StandInSdk.pointAt(backend, app)
        // app-key-simulation turns the suite's developer settings on, which the load error field needs.
        StandInSdk.startWith(host, "app-key-simulation")
        XMediatorAds.openDebuggingSuite(app)
        val menu = Robolectric.buildActivity(LoomitDebuggingSuiteActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        /** Opens the ad simulation screen from the menu, sets its switches and leaves it (its save point). */
        fun configure(loadError: Boolean) {
            // Each call opens a new simulation screen from the menu, built from the intent the
            // click started.
            menu.findViewById<View>(R.id.buttonAdSimulationConfig).performClick()
            val screen = Robolectric.buildActivity(AdSimulationConfigActivity::class.java, shadowOf(menu).nextStartedActivity).setup()
            // Simulation stays on in both calls; only the load error switch differs.
            screen.get().findViewById<CompoundButton>(R.id.switchAdSimulation).isChecked = true
            screen.get().findViewById<CompoundButton>(R.id.switchLoadError).isChecked = loadError
            // The screen is run down to destroy before returning, so the next load sees the new
            // settings.
            screen.pause().stop().destroy()
        }

        // Simulation on without an error, set before the first load.
        configure(loadError = false)
        val events = mutableListOf<String>()
        var loaded: LoadResult? = null
        var failure: LoadError? = null
        // A new interstitial for each call. Its listener writes into the shared variables, so a
        // test must reset loaded before a second load to detect it.
        fun loadInterstitial() = Interstitial.create("interstitial-sim").apply {
            listener = object : Interstitial.Listener {
                override fun onLoaded(loadResult: LoadResult) { loaded = loadResult }
                override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { failure = loadError }
                override fun onShowed() { events += "showed" }
                override fun onDismissed() { events += "dismissed" }
            }
            load()
        }
        val interstitial = loadInterstitial()
        // Waits for either outcome, so a failed load ends here at once rather than at a timeout.
        StandInSdk.awaitMain { loaded != null || failure != null }
        // A single instance, the simulated one: the load never reached a real network.
        assertEquals(listOf("LoomitAdSimulationInstance"), loaded!!.instances.map { it.information.name })

        interstitial.show(host)
        // peek leaves the intent in place; the next line takes it.
        StandInSdk.awaitMain { shadowOf(app).peekNextStartedActivity() != null }
        val started = shadowOf(app).nextStartedActivity
        // Showing started the simulation's fullscreen creative, not an arbitrary activity.
        assertEquals(AdSimulationFullscreenActivity::class.java.name, started.component!!.className)
        val creative = Robolectric.buildActivity(AdSimulationFullscreenActivity::class.java, started).setup().get()
        val panel = creative.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (0 until panel.childCount).map { panel.getChildAt(it) }.filterIsInstance<Button>().single().performClick()
        // The click on the panel's only button closes the ad, which reaches the listener as
        // onDismissed.
        StandInSdk.awaitMain { "dismissed" in events }
        assertEquals(listOf("showed", "dismissed"), events)
        // Closing finishes the creative activity too.
        assertTrue(creative.isFinishing)

        // Rotated, the creative keeps its session; the back button then dismisses the ad.
        events.clear()
        // Cleared so that the wait below sees the second load, not the first.
        loaded = null
        val second = loadInterstitial()
        StandInSdk.awaitMain { loaded != null }
        second.show(host)
        StandInSdk.awaitMain { shadowOf(app).peekNextStartedActivity() != null }
        val rotated = Robolectric.buildActivity(AdSimulationFullscreenActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // A landscape change on the live activity, as a device rotation would deliver.
        rotated.configurationChange(Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        // The rotation did not end the creative: the session survives it.
        assertFalse(rotated.get().isFinishing)
        // Suppressed because onBackPressed is deprecated; back is the second way to close the ad.
        @Suppress("DEPRECATION") rotated.get().onBackPressed()
        StandInSdk.awaitMain { "dismissed" in events }
        // Events were cleared after the first show, so these two belong to the second ad alone.
        assertEquals(listOf("showed", "dismissed"), events)

        // Reopens the screen to switch the load error on before the last load.
        configure(loadError = true)
        // Only failures are listened for. failure is still null here, since the first load's
        // success was asserted.
        Interstitial.create("interstitial-sim").apply {
            listener = object : Interstitial.Listener {
                override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { failure = loadError }
            }
            load()
        }
        StandInSdk.awaitMain { failure != null }
        // The simulated load error reaches the app as NoFill.
        assertEquals(LoadError.NoFill, failure)
    }
}
