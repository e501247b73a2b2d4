/*
 * Runs each fullscreen format from start to dismiss. Before every test, startSdk resets UnityAds,
 * points StandInSdk at StandInBackend and requires startWith to succeed. Each test adds
 * StandInSdk.FullscreenRecorder as a listener, loads and shows an ad, and compares the ordered
 * event strings appended to events. The UnityAds placement sets (clicked, skipped) decide how a
 * show ends. Some tests also read the event names that StandInBackend received.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.weldedor.android.xmediator.core.StandInSdk
import android.app.Activity
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.unity3d.ads.UnityAds
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Fullscreen ads from the program's start: startWith against the stand-in backend, then the
 * XMediatorAds facades (and the core Interstitial) load through the backend's waterfall and the
 * Unity adapter, and show through the Unity stand-in. Each test has a sandbox of its own, so the
 * SDK's process-wide state starts fresh.
 */
@RunWith(RobolectricTestRunner::class)
class FullscreenAdsTest {
    private val backend = StandInBackend()
    /**
     * The activity is lazy, so it is built on its first use in startSdk, inside the test's
     * Robolectric environment.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val events = mutableListOf<String>()

    /**
     * One recorder serves all listeners in a test, so events is a single ordered log of entries
     * such as "loaded interstitial-1".
     */
    private val recorder = StandInSdk.FullscreenRecorder(events)

    @Before
    fun startSdk() {
        // Clearing UnityAds first keeps placement sets added by an earlier test from changing this
        // test's shows.
        UnityAds.reset()
        StandInSdk.pointAt(backend, activity.application)
        assertTrue(StandInSdk.startWith(activity, "app-key-known") is InitResult.Success)
    }

    @After
    fun stopBackend() = backend.stop()


    /**
     * Only the presence of the event is awaited; the order of all events is checked afterwards
     * against the full list.
     */
    private fun awaitEvent(event: String) = StandInSdk.awaitMain { event in events }

    @Test
    @Config(instrumentedPackages = ["sandbox.fullscreen.interstitial"])
    fun interstitialLoadsShowsAndReportsItsEvents() {
        val interstitial = XMediatorAds.interstitial
        interstitial.addListener(recorder)
        interstitial.load("interstitial-1")
        awaitEvent("loaded interstitial-1")
        assertTrue(interstitial.isReady("interstitial-1"))

        // Adding the interstitial's Unity placement to the clicked set makes the show report
        // clicked before dismissed.
        UnityAds.clickedPlacements += "Interstitial_Android"
        interstitial.show("interstitial-1", activity)
        awaitEvent("dismissed interstitial-1")

        assertEquals(
            listOf("loaded", "showed", "impression", "clicked", "dismissed").map { "$it interstitial-1" },
            events
        )
        // A fresh interstitial is loading now; it is not ready yet.
        assertFalse(interstitial.isReady("interstitial-1"))
        // The backend receives events asynchronously, so they are awaited before the assertion
        // that follows.
        StandInSdk.awaitMain { backend.eventNames().containsAll(listOf("Impression", "Clicked", "Closed")) }
        assertTrue(backend.eventNames().containsAll(listOf("Impression", "Clicked", "Closed")))
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.fullscreen.rewarded"])
    fun rewardedEarnsItsRewardWhenCompletedAndNotWhenSkipped() {
        val rewarded = XMediatorAds.rewarded
        rewarded.addListener(recorder)
        rewarded.load("rewarded-1")
        awaitEvent("loaded rewarded-1")
        rewarded.show("rewarded-1", activity)
        awaitEvent("dismissed rewarded-1")
        // drop(1) skips the first loaded entry, and only each entry's event name, the text before
        // its first space, is compared.
        assertEquals(listOf("showed", "impression", "earnedReward", "dismissed"), events.drop(1).map { it.substringBefore(' ') })

        // The next rewarded ad loads on its own; its viewer skips it.
        events.clear()
        // With the placement in the skipped set, the next show ends without earnedReward, which
        // the list below leaves out.
        UnityAds.skippedPlacements += "Rewarded_Android"
        awaitEvent("loaded rewarded-1")
        rewarded.show("rewarded-1", activity)
        awaitEvent("dismissed rewarded-1")
        assertEquals(listOf("loaded", "showed", "impression", "dismissed"), events.map { it.substringBefore(' ') })
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.fullscreen.appopen"])
    fun appOpenLoadsAndShows() {
        val appOpen = XMediatorAds.appOpen
        appOpen.addListener(recorder)
        appOpen.load("app-open-1")
        awaitEvent("loaded app-open-1")
        assertTrue(appOpen.isReady("app-open-1"))

        appOpen.show("app-open-1", activity)
        awaitEvent("dismissed app-open-1")

        assertEquals(listOf("loaded", "showed", "impression", "dismissed").map { "$it app-open-1" }, events)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.fullscreen.unknown"])
    fun placementTheBackendDoesNotKnowFailsToLoad() {
        var error: LoadError? = null
        // The core Interstitial is created directly with its own listener, instead of going
        // through the XMediatorAds facade.
        Interstitial.create("no-such-placement").apply {
            listener = object : Interstitial.Listener {
                override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { error = loadError }
            }
            load()
        }
        StandInSdk.awaitMain { error != null }

        // The backend's answer for a placement it does not know reaches the listener as
        // PlacementDisabled.
        assertEquals(LoadError.PlacementDisabled, error)
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.fullscreen.notrequested"])
    fun showBeforeLoadFailsAsNotRequested() {
        var error: ShowError? = null
        Interstitial.create("interstitial-1").apply {
            listener = object : Interstitial.Listener {
                override fun onFailedToShow(showError: ShowError) { error = showError }
            }
            // show is called with no load before it, so there is no ad to show.
            show(activity)
        }
        XMediatorAds.interstitial.addListener(recorder)
        // The facade's show of the same placement also fails, and its error becomes part of the
        // recorded entry.
        XMediatorAds.interstitial.show("interstitial-1", activity)
        awaitEvent("failedToShow interstitial-1 ${ShowError.NotRequested}")

        assertEquals(ShowError.NotRequested, error)
        // The single entry shows that the facade reported exactly one callback for its show.
        assertEquals(listOf("failedToShow interstitial-1 ${ShowError.NotRequested}"), events)
    }
}
