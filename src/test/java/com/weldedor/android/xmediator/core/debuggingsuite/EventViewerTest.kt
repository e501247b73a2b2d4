/*
 * Checks the event viewer against a real load and show. The test loads and shows an interstitial
 * through the facade and waits for its dismissal, so the whole history exists before the suite
 * opens. It then builds the menu, the viewer and the detail activity in turn, each from the intent
 * its predecessor started. rows draws each row through the list's adapter, and text reads a
 * TextView by id, so rows can be read without layout.
 */
package com.weldedor.android.xmediator.core.debuggingsuite

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.unity3d.ads.UnityAds
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.EventViewerActivity
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventViewerDetailActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.LoomitDebuggingSuiteActivity
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The event viewer from the program's start: after an interstitial loads and shows, the suite's
 * event viewer lists the placement, and its detail screen shows the load with its waterfall instance.
 */
@RunWith(RobolectricTestRunner::class)
class EventViewerTest {
    private val backend = StandInBackend()

    @After
    fun stop() = backend.stop()

    /**
     * Null when the view has no TextView with that id, which lets rows without an event name be
     * skipped.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    /** Every row of [list], as its own adapter draws it. */
    private fun rows(list: ListView): List<View> = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }

    @Test
    @Config(instrumentedPackages = ["sandbox.dsuite.eventviewer"])
    fun theViewerListsAShownInterstitialAndItsDetailShowsTheLoadWithItsInstance() {
        val app = RuntimeEnvironment.getApplication()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Unity is reset before start, as in the other suites' tests.
        UnityAds.reset()
        StandInSdk.pointAt(backend, app)
        StandInSdk.startWith(host, "app-key-known")
        val events = mutableListOf<String>()
        // Registered before load, so neither callback can be missed.
        XMediatorAds.interstitial.addListener(object : InterstitialAds.Listener {
            override fun onLoaded(placementId: String, loadResult: LoadResult) { events += "loaded" }
            override fun onDismissed(placementId: String) { events += "dismissed" }
        })
        XMediatorAds.interstitial.load("interstitial-1")
        StandInSdk.awaitMain { "loaded" in events }
        XMediatorAds.interstitial.show("interstitial-1", host)
        // Waiting for the close means the history holds the impression and the close before the
        // viewer reads it.
        StandInSdk.awaitMain { "dismissed" in events }

        XMediatorAds.openDebuggingSuite(app)
        val menu = Robolectric.buildActivity(LoomitDebuggingSuiteActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The suite's own init names the placements.
        StandInSdk.awaitMain { ServiceLocator.placementRepository.get("interstitial-1") != null }
        val button = menu.findViewById<View>(R.id.buttonEventViewer)
        // The button must be shown before clicking it means anything.
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        // Built from the intent the click started; its list fills asynchronously, hence the wait
        // below.
        val viewer = Robolectric.buildActivity(EventViewerActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        val list = viewer.findViewById<ListView>(R.id.eventsList)
        StandInSdk.awaitMain { list.adapter.count > 0 }
        // Exactly one row: the only placement used.
        val row = rows(list).single()
        assertEquals(listOf("interstitial-1", "Interstitial"), listOf(row.text(R.id.placementId), row.text(R.id.placementName)))

        row.performClick()
        // The detail activity comes from the intent started by the clicked row.
        val detail = Robolectric.buildActivity(EventViewerDetailActivity::class.java, shadowOf(viewer).nextStartedActivity).setup().get()
        val history = detail.findViewById<ListView>(R.id.eventsList)
        StandInSdk.awaitMain { history.adapter.count > 0 }
        assertEquals("interstitial-1", rows(history).first().text(R.id.placementId))
        // Maps each event name to its row; rows with no name are dropped, and a repeated name
        // keeps its last row.
        val steps = rows(history).mapNotNull { step -> step.text(R.id.eventName)?.let { it to step } }.toMap()
        // On failure, the message lists the names that were found.
        assertTrue(steps.keys.toString(), steps.keys.containsAll(listOf("Created", "Loading", "MatchedRequest", "Impression", "Closed")))
        // The load's waterfall instance: the X3M mediation's unity instance, filled at its eCPM.
        val instance = steps.getValue("MatchedRequest").findViewById<ViewGroup>(R.id.instancesContainer).getChildAt(0)
        // Network name, eCPM text and status, read in that id order.
        assertEquals(listOf("x3m - unity", "eCPM: 2.50", "FILL"), listOf(R.id.networkName, R.id.ecpm, R.id.statusChip).map { instance.text(it) })
    }
}
