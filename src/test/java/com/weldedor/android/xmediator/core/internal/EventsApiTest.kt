/*
 * Covers the events layer below the batcher. EventsBackend holds one StandInBackend shared by the
 * events tests, started on the first read of its url. The first test builds a two-item
 * BatchRequestDTO by hand, sends it through ServiceLocator.eventsApi and reads the recorded JSON.
 * The second swaps EventDefaults.events to check sampling per ad type and restores it in finally.
 * The third feeds two user contexts to the resolver and reads back what it stored.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.HostSupplier
import com.weldedor.android.xmediator.backend.StandInBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** One stand-in backend for the events tests: ServiceLocator's events API keeps the host it was built with. */
internal object EventsBackend {
    /**
     * Made once per class loader; tests call clear() on it because requests from earlier tests
     * stay recorded.
     */
    val backend = StandInBackend()
    /**
     * Lazy, so the server starts on the first read and every later read returns the same URL.
     */
    val url: String by lazy { backend.start() }
}

@RunWith(RobolectricTestRunner::class)
class EventsApiTest {

    @Test
    fun aBatchReachesTheEventsEndpointWithEachEventAsOneObject() = runBlocking {
        val backend = EventsBackend.backend
        // Set before anything reaches ServiceLocator.eventsApi, which keeps the host it is built
        // with.
        HostSupplier.hostProvider = { EventsBackend.url }
        ServiceLocator.application = RuntimeEnvironment.getApplication()
        ServiceLocator.appKey = "app-key-events"
        backend.clear()
        val details = ServiceLocator.appDetails(null)
        val appEvent = BatchItemDto(
            EventDto("e-1", EventType.AppEvent.name, 0L, "session-1", null, null, null, null, null),
            AppEventDTO(AppEventDto2("level_up", mapOf("level" to "3"), true)),
        )
        val opportunity = BatchItemDto(
            EventDto("e-2", EventType.AdOpportunity.name, 5L, "session-1", null, null, null, null, null),
            AdOpportunity(AdType.REWARDED.value, null, true, false, setOf("placement-1"), emptySet()),
        )

        // Calls the API directly, skipping the batcher, so the items arrive in the order listed;
        // the index-based assertions below rely on that order.
        val response = ServiceLocator.eventsApi.send(
            BatchRequestDTO(listOf(appEvent, opportunity), AppInfoMapper.toAppInfo(details), ProfileMapper.toSnapshot(details), null, null, false, false, null),
        )

        assertTrue(response.isSuccessful)
        assertEquals(listOf("AppEvent", "AdOpportunity"), backend.eventNames())
        val events = backend.requestsTo(StandInBackend.EVENTS).single().json()!!["events"].asJsonArray.map { it.asJsonObject }
        assertEquals("level_up", events[0]["app_event"].asJsonObject["name"].asString)
        assertEquals(listOf("placement-1"), events[1]["ready_placements"].asJsonArray.map { it.asString })
        assertEquals("app-key-events", backend.requestsTo(StandInBackend.EVENTS).single().appKey)
    }

    @Test
    fun theEventFilterFollowsTheSamplingListOfTheAdType() {
        val saved = EventDefaults.events
        // Banner samples only Impression, rewarded has an empty list and interstitial has none;
        // the batch settings are kept as they were.
        EventDefaults.events = EventsSettings(
            EventsSampling(banner = listOf(EventType.Impression), interstitial = null, rewarded = emptyList(), appOpen = null, native = null),
            saved.batch,
        )
        try {
            assertTrue(EventDefaults.eventFilterFor(AdType.BANNER).matches(EventType.Impression))
            assertTrue(!EventDefaults.eventFilterFor(AdType.BANNER).matches(EventType.AdOpportunity))
            // For interstitial, whose list is null, AdOpportunity still passes; for rewarded,
            // whose list is empty, Impression does not.
            assertTrue(EventDefaults.eventFilterFor(AdType.INTERSTITIAL).matches(EventType.AdOpportunity))
            assertTrue(!EventDefaults.eventFilterFor(AdType.REWARDED).matches(EventType.Impression))
        } finally {
            EventDefaults.events = saved
        }
    }

    @Test
    fun theUserContextTheBackendHandsOutIsKeptForTheNextRequest() = runBlocking {
        ServiceLocator.application = RuntimeEnvironment.getApplication()
        val resolver = ServiceLocator.userContextResolver
        // Two contexts with different hashes: the stored context holds both, in arrival order,
        // rather than the second replacing the first.
        resolver.resolveIncoming(UserContext(listOf(UserContextItem("b64", 2, "h1", "d1")), 3))
        resolver.resolveIncoming(UserContext(listOf(UserContextItem("b64", 2, "h2", "d2")), 3))

        assertEquals(listOf("h1", "h2"), resolver.loadStoredContext()!!.values.map { it.hash })
    }
}
