package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.weldedor.android.xmediator.backend.StandInBackend
import com.weldedor.android.xmediator.core.StandInSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** XMediatorAds.eventTracker after startWith: the host's events reach the backend's `xmediator/events`. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["sandbox.event.tracker"])
class EventTrackerTest {

    @Test
    fun anAppEventTrackedAfterInitReachesTheBackendsEvents() {
        val backend = StandInBackend()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        try {
            assertTrue(StandInSdk.startKnownApp(backend, activity))

            XMediatorAds.eventTracker.track(AppEvent.custom("level_up"))

            StandInSdk.awaitMain { "AppEvent" in backend.eventNames() }
            val event = backend.requestsTo(StandInBackend.EVENTS).flatMap { it.json()!!["events"].asJsonArray }
                .map { it.asJsonObject }.single { it["name"].asString == "AppEvent" }
            val appEvent = event["app_event"].asJsonObject
            assertEquals("level_up", appEvent["name"].asString)
            assertTrue(appEvent["custom"].asBoolean)
        } finally {
            backend.stop()
        }
    }
}
