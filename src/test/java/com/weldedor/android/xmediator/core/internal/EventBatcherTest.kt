/*
 * Tests the event batcher end to end. Events built by ServiceLocator.sessionCreator are appended
 * to ServiceLocator.eventBatcher, and the test polls the shared EventsBackend for the POST to the
 * events endpoint. setUp runs before each test: it wires the application, app key, settings
 * providers and host supplier, and installs a batch policy where only AdOpportunity triggers a
 * send. The second test takes the backend down to check that a failed send leaves both events
 * pending and that they go out with the next batch. Each test clears the shared backend first,
 * because it is an object that outlives a single test.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.HostSupplier
import com.weldedor.android.xmediator.backend.StandInBackend
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Events appended to ServiceLocator.eventBatcher (made by its SessionCreator) reach the stand-in
 * backend's xmediator/events; a sandbox of its own, so the batcher is made with this test's policy.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["sandbox.events.batcher"])
class EventBatcherTest {

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        ServiceLocator.application = app
        ServiceLocator.appKey = "app-key-events"
        // Every registered provider is made active and initialized with the application before any
        // event is built from settings.
        SettingsRegistry.activeProviders = SettingsRegistry.providers
        SettingsRegistry.providers.forEach { (it as PropertiesProvider).initialize(app) }
        // The lambda reads EventsBackend.url on each call, so the lazily started backend starts on
        // the first host lookup.
        HostSupplier.hostProvider = { EventsBackend.url }
        // An AdOpportunity event flushes the batch; nothing else does within the test's time.
        EventDefaults.events = EventsSettings(null, BatchNotifierConfiguration(listOf(EventType.AdOpportunity), 50, 60_000L, false))
    }

    /** A batch event as the engine builds it: the current session, consent, device and app details around [payload]. */
    private suspend fun event(type: EventType, payload: AdSessionBase) = ServiceLocator.sessionCreator.createSession(null, type, payload)

    /**
     * An app event named level_up with one string property; the first test finds this name in the
     * posted batch under app_event.
     */
    private fun appEvent() = AppEventPayload("level_up", CustomProperties.Builder().addString("level", "3").build(), true)

    /**
     * An interstitial opportunity for placement main; its type is the flush trigger set in setUp.
     */
    private fun opportunity() = AdOpportunityPayload(AdType.INTERSTITIAL, "main", false, false, emptySet(), emptySet())


    @Test
    fun appendedEventsArePostedAsOneBatch() = runBlocking {
        backend.clear()
        // Appending the AppEvent alone sends nothing; the AdOpportunity appended next flushes both
        // in one request, so single() expects exactly one POST.
        val first = event(EventType.AppEvent, appEvent())
        val trigger = event(EventType.AdOpportunity, opportunity())
        ServiceLocator.eventBatcher.append(first)
        ServiceLocator.eventBatcher.append(trigger)

        withTimeout(10_000) { while (backend.requestsTo(StandInBackend.EVENTS).isEmpty()) delay(20) }
        val batch = backend.requestsTo(StandInBackend.EVENTS).single().json()!!
        val events = batch["events"].asJsonArray.map { it.asJsonObject }
        // Ids are sorted on both sides because the order of events within the batch is not
        // asserted.
        assertEquals(listOf(first.id, trigger.id).sorted(), events.map { it["id"].asString }.sorted())
        assertTrue(backend.eventNames().containsAll(listOf("AppEvent", "AdOpportunity")))
        assertEquals("level_up", events.single { it["name"].asString == "AppEvent" }["app_event"].asJsonObject["name"].asString)
        assertEquals("app-key-events", batch["app"].asJsonObject["app_key"].asString)
    }

    @Test
    fun aFailedSendPutsTheEventsBackForTheNextBatch() = runBlocking {
        backend.clear()
        backend.down = true
        val lost = event(EventType.AppEvent, appEvent())
        ServiceLocator.eventBatcher.append(lost)
        ServiceLocator.eventBatcher.append(event(EventType.AdOpportunity, opportunity()))
        // The 503 is answered and both events go back to the pending set.
        withTimeout(10_000) {
            // Waits for both the failed POST and the pending set holding two events again, so the
            // retry below starts only after the put-back.
            while (backend.requestsTo(StandInBackend.EVENTS).isEmpty() || ServiceLocator.eventBatcher.pendingEvents.get().size < 2) delay(20)
        }

        backend.down = false
        val next = event(EventType.AdOpportunity, opportunity())
        ServiceLocator.eventBatcher.append(next)
        withTimeout(10_000) { while (backend.requestsTo(StandInBackend.EVENTS).size < 2) delay(20) }

        val retried = backend.requestsTo(StandInBackend.EVENTS).last().json()!!["events"].asJsonArray
            .map { it.asJsonObject["id"].asString }
        assertTrue(retried.containsAll(listOf(lost.id, next.id)))
        // Three ids: the two put back after the 503, plus the new trigger, all in the second
        // request.
        assertEquals(3, retried.size)
    }

    /**
     * A getter, so each use reads the shared EventsBackend object.
     */
    private val backend get() = EventsBackend.backend
}
