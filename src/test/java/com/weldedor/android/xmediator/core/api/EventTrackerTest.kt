/*
 * Tracks events through XMediatorAds.eventTracker and finds them in the batches StandInBackend
 * recorded at its EVENTS endpoint. Each test flattens every request's events array, picks an event
 * by name and checks its fields. The cases are a custom app event after init, an app event tracked
 * before init answers (whose batch must carry the InitSettings client version), and AdOpportunity
 * events whose readiness follows an interstitial load and a failed show. Each test owns its
 * backend and stops it in finally.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.unity3d.ads.UnityAds
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** XMediatorAds.eventTracker after startWith: the host's events reach the backend's `xmediator/events`. */
@RunWith(RobolectricTestRunner::class)
class EventTrackerTest {

    @Test
    @Config(instrumentedPackages = ["sandbox.event.tracker"])
    fun anAppEventTrackedAfterInitReachesTheBackendsEvents() {
        val backend = StandInBackend()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        try {
            assertTrue(StandInSdk.startKnownApp(backend, activity))

            XMediatorAds.eventTracker.track(AppEvent.custom("level_up"))

            // Events are sent in batches some time after track, so the test polls the recorded
            // event names.
            StandInSdk.awaitMain { "AppEvent" in backend.eventNames() }
            // Flattens all EVENTS requests, because the event may be in any batch. single fails if
            // AppEvent appears zero times or more than once.
            val event = backend.requestsTo(StandInBackend.EVENTS).flatMap { it.json()!!["events"].asJsonArray }
                .map { it.asJsonObject }.single { it["name"].asString == "AppEvent" }
            val appEvent = event["app_event"].asJsonObject
            assertEquals("level_up", appEvent["name"].asString)
            assertTrue(appEvent["custom"].asBoolean)
        } finally {
            backend.stop()
        }
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.event.early"])
    fun anAppEventTrackedRightAfterStartWithBeforeTheInitAnswerIsTrackedWithTheHostsClientVersion() {
        val backend = StandInBackend()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        try {
            UnityAds.reset()
            StandInSdk.pointAt(backend, activity.application)
            var result: InitResult? = null
            // The callback only records the result; nothing waits for it before track is called.
            XMediatorAds.startWith(activity, "app-key-known", InitSettings(clientVersion = "host-7.1")) { result = it }
            XMediatorAds.eventTracker.track(AppEvent.custom("tutorial_done"))
            // A null result proves the event was tracked before init answered.
            assertNull(result)

            StandInSdk.awaitMain { "AppEvent" in backend.eventNames() }
            // Picks the one batch whose raw body mentions AppEvent, so the sdk object read below
            // belongs to that same batch.
            val request = backend.requestsTo(StandInBackend.EVENTS).single { "AppEvent" in it.body }
            val event = request.json()!!["events"].asJsonArray.map { it.asJsonObject }.single { it["name"].asString == "AppEvent" }
            assertEquals("tutorial_done", event["app_event"].asJsonObject["name"].asString)
            // The batch carries the host's init settings, known from startWith on.
            assertEquals("host-7.1", request.json()!!["sdk"].asJsonObject["client_version"].asString)
        } finally {
            backend.stop()
        }
    }

    @Test
    @Config(instrumentedPackages = ["sandbox.event.opportunity"])
    fun anAdOpportunityReportsAFacadeLoadedPlacementReadyUntilItIsShown() {
        val backend = StandInBackend()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A lambda, so each call re-reads every request recorded so far.
        val opportunities = { backend.requestsTo(StandInBackend.EVENTS).flatMap { it.json()!!["events"].asJsonArray }
            .map { it.asJsonObject }.filter { it["name"].asString == "AdOpportunity" } }
        try {
            assertTrue(StandInSdk.startKnownApp(backend, activity))
            val events = mutableListOf<String>()
            XMediatorAds.interstitial.addListener(StandInSdk.FullscreenRecorder(events))
            XMediatorAds.interstitial.load("interstitial-1")
            StandInSdk.awaitMain { "loaded interstitial-1" in events }

            XMediatorAds.eventTracker.track(AdOpportunityEvent.interstitial("level-end"))
            StandInSdk.awaitMain { opportunities().size == 1 }
            // The JSON fields are rendered as text: is_ready true and ready_placements
            // ["interstitial-1"] give "true [\"interstitial-1\"]".
            assertEquals("true [\"interstitial-1\"]", opportunities()[0].let { "${it["is_ready"]} ${it["ready_placements"]}" })

            // The ad loaded again after the show fails, so nothing is loaded after it.
            UnityAds.failingPlacements += "Interstitial_Android"
            // With the Unity placement failing, the show still ends in a dismissed callback, which
            // the wait below looks for.
            XMediatorAds.interstitial.show("interstitial-1", activity)
            StandInSdk.awaitMain { "dismissed interstitial-1" in events }
            XMediatorAds.eventTracker.track(AdOpportunityEvent.interstitial("level-end"))
            StandInSdk.awaitMain { opportunities().size == 2 }
            // is_ready is JSON false and ready_placements is an empty array.
            assertEquals("false []", opportunities()[1].let { "${it["is_ready"]} ${it["ready_placements"]}" })
        } finally {
            backend.stop()
        }
    }
}
