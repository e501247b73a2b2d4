/*
 * Checks the ad repository inspector against a real repository fill. The test starts the SDK
 * online with the repository key and waits until the eager interstitial placement is ready. It
 * then opens the debugging suite, builds the menu activity from the intent the SDK started, and
 * shows the inspector inside it. Steps in the screen run one after another, each awaited: the
 * format card appears with a count of one, clicking it shows the placement row, and the metrics
 * section shows one fill. The helpers all and besides find views by id and text anywhere in the
 * tree.
 */
package com.weldedor.android.xmediator.core.debuggingsuite

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.drabenex.xmediator.core.R
import com.unity3d.ads.UnityAds
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.AdRepositoryInspectorScreen
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.LoomitDebuggingSuiteActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The ad repository inspector from the program's start: the init answer for "app-key-repo" carries
 * repository settings for interstitials, whose eager placement the filler fills; the inspector,
 * opened over the debugging suite, shows that placement, its cached ad and its metrics.
 */
@RunWith(RobolectricTestRunner::class)
class AdRepositoryInspectorTest {
    private val backend = StandInBackend()

    @After
    fun stop() = backend.stop()

    /**
     * A lazy preorder walk: the view itself, then each child's subtree in child order.
     */
    private fun View.all(): Sequence<View> = sequenceOf(this) + ((this as? ViewGroup)?.children?.flatMap { it.all() } ?: emptySequence())

    /** The text of the view [id] beside (in the same parent as) the view [anchorId] that shows [anchorText]. */
    private fun View.besides(anchorId: Int, anchorText: String, id: Int): String? =
        all().filter { it.id == anchorId && (it as TextView).text == anchorText }
            .map { ((it.parent as View).findViewById<TextView>(id)).text.toString() }.firstOrNull()

    @Test
    // A tall screen, so that the list lays out the format's card below the general section.
    @Config(instrumentedPackages = ["sandbox.dsuite.adrepository"], qualifiers = "h2000dp")
    fun theInspectorShowsTheFilledInterstitialPlacementItsCachedAdAndItsMetrics() {
        val app = RuntimeEnvironment.getApplication()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Reset before pointing and starting, so Unity's state starts fresh for this init.
        UnityAds.reset()
        StandInSdk.pointAt(backend, app)
        // Online, as the app's network-aware retry toggle has the filler follow the device's connectivity.
        StandInSdk.setOnline(host, true)
        StandInSdk.startWith(host, "app-key-repo")
        // The placement is ready once the filler has loaded it into the cache, which the count
        // badge below relies on.
        StandInSdk.awaitMain { XMediatorAds.interstitial.isReady("interstitial-r") }
        XMediatorAds.openDebuggingSuite(app)
        // Robolectric records started activities without launching them, so the suite's menu is
        // built from the intent the SDK started.
        val menu = Robolectric.buildActivity(LoomitDebuggingSuiteActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

        AdRepositoryInspectorScreen.showIn(menu)
        // The inspector must be in the menu's window exactly once; single() fails on none or
        // several.
        val screen = menu.window.decorView.all().filterIsInstance<AdRepositoryInspectorScreen>().single()
        // Searched again on every call, since the list lays its card out only after the
        // repository's state reaches the screen.
        val card = { screen.all().firstOrNull { it.id == R.id.placementsHeaderRow } }
        // The card follows the repository: its count badge shows the cached ad.
        StandInSdk.awaitMain { card() != null && screen.findViewById<TextView>(R.id.countBadge).text == "1" }
        assertEquals("Interstitial", screen.findViewById<TextView>(R.id.titleText).text)
        assertEquals("1", screen.findViewById<TextView>(R.id.countBadge).text)

        // Expanding the card adds the placement rows, which are awaited before they are read.
        card()!!.performClick()
        StandInSdk.awaitMain { screen.all().any { it.id == R.id.placementStateIdText } }
        // besides finds the row whose id text is interstitial-r and reads a sibling field in the
        // same parent.
        assertEquals("Idle", screen.besides(R.id.placementStateIdText, "interstitial-r", R.id.placementStatusText))
        assertEquals("normal", screen.besides(R.id.placementStateIdText, "interstitial-r", R.id.placementPriorityText))
        // The init gives the placement fill on close ("foc"): its row shows that chip.
        val row = screen.all().first { it.id == R.id.placementStateIdText && (it as TextView).text == "interstitial-r" }.parent as View
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.placementFillOnCloseText).visibility)
        // The metrics section opens the same way, by clicking its header, and its cards are
        // awaited.
        screen.findViewById<View>(R.id.metricsHeaderRow).performClick()
        StandInSdk.awaitMain { screen.all().any { it.id == R.id.metricCardTitle } }
        val placementMetrics = screen.all().first { it.id == R.id.metricCardTitle && (it as TextView).text == "interstitial-r" }.parent as View
        // One fill: the eager fill the filler made at init.
        assertEquals("1", placementMetrics.besides(R.id.metricLabel, "Fills", R.id.metricValue))
    }
}
