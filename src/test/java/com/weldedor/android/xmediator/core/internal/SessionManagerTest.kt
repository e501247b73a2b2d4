/*
 * Drives the process lifecycle under Robolectric to check that SessionManager keeps its session
 * through a short background stay and starts a new one, with one listener call, after a long one.
 * It also checks that the banner repository's cache config provider reports a placement's last CPM
 * and report count from an in-memory database. Every lifecycle move is followed by idling the main
 * looper, because the manager collects lifecycle changes there. Between a stop and the next start,
 * the clock is advanced through ShadowSystemClock instead of by waiting.
 */
package com.weldedor.android.xmediator.core.internal

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.room.Room
import com.drabenex.xmediator.core.infrastructure.room.XMediatorDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {

    /**
     * The cast lets the test push events straight into the process-wide registry, which persists
     * across moves, so each move starts from the state the previous one left.
     */
    private val processLifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

    /**
     * Runs every task queued on the main looper now, so work posted there takes effect before the
     * next read.
     */
    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The idle after each event lets observers the event posted to the main looper run before the
     * caller reads the session.
     */
    private fun move(event: Lifecycle.Event) {
        processLifecycle.handleLifecycleEvent(event)
        idleMain()
    }

    @Test
    fun keepsTheSessionForAShortBackgroundStayAndStartsANewOneAfterThirtyMinutes() {
        // Built as ServiceLocator builds it; a fresh one, since the locator's may have subscribed
        // in an earlier test whose main looper was reset.
        val manager = SessionManager(ClockHolder(PlaceholderHandler()), DispatcherHolder())
        // Counts listener calls; only the 31-minute stay is expected to add one.
        var newSessions = 0
        manager.listeners.add(SessionListener { newSessions++ })
        // Its lifecycle collection starts on the main looper.
        idleMain()
        move(Lifecycle.Event.ON_START)
        // Session after the first start; later ids are compared with it.
        val first = manager.currentSession

        move(Lifecycle.Event.ON_STOP)
        // The shadow clock jumps by exactly five minutes, which is why the inactive time below can
        // be compared for equality.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5))
        move(Lifecycle.Event.ON_START)
        assertEquals(first.id, manager.currentSession.id)
        // The 5-minute gap, 300000 ms, is kept as the session's inactive time instead of ending
        // the session.
        assertEquals(Duration.ofMinutes(5).toMillis(), manager.currentSession.inactiveDuration)
        assertEquals(0, newSessions)

        move(Lifecycle.Event.ON_STOP)
        // 31 minutes exceeds the limit the test name gives, so the next start should open a new
        // session and notify the listener once.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31))
        move(Lifecycle.Event.ON_START)
        assertNotEquals(first.id, manager.currentSession.id)
        assertEquals(1, newSessions)
        // currentSessionInfo must report the same id as currentSession after the switch.
        assertEquals(manager.currentSession.id, manager.currentSessionInfo().id)
    }

    @Test
    fun theEcpmHistoryGivesBackThePlacementsLastCpmWithinTheWindow() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // As MediationInitializer attaches it, on a database of this test's own: the process-wide
        // one is shared with other tests, and this history trims it on every new session.
        val database = Room.inMemoryDatabaseBuilder(app, XMediatorDatabase::class.java).build()
        // Swaps in a provider over this test's database, reusing the repository's own device
        // repository and using the IO dispatcher and the four-day window.
        ServiceLocator.bannerRepository.value.let { cacheRepository ->
            cacheRepository.cacheConfigProvider = CacheConfigProvider(
                database,
                cacheRepository.deviceRepository,
                DispatcherProvider().getIO(),
                TimeWindows.fourDaysAgoToMillis,
            )
        }
        // Reads back the provider just assigned; the !! cannot fail because the assignment is
        // directly above.
        val history = ServiceLocator.bannerRepository.value.cacheConfigProvider!!
        val now = history.clock.now()
        // Every report is for pl-hist, and only ecpm and timestamp vary.
        fun result(ecpm: Float, timestamp: Long) =
            WaterfallResultEntity(placementId = "pl-hist", adType = "banner", network = "net", sessionCounter = 0, ecpm = ecpm, latency = 80, timestamp = timestamp)
        // Five days old, outside the four-day window, so it must count toward neither the last CPM
        // nor the count.
        history.storage.insertReport(result(9.0f, now - Duration.ofDays(5).toMillis()))
        history.storage.insertReport(result(1.5f, now - 1_000))
        // The newest report; its 2.5 must win over the 1.5 stored one second earlier.
        history.storage.insertReport(result(2.5f, now))

        // Two reports fall inside the window, so the count is 2 and the last CPM is the newest
        // one's, 2.5.
        assertEquals(mapOf("hist_cpm_last" to 2.5f, "hist_impression_count" to 2), history.loadHistogram("pl-hist"))
        // A placement with no reports gives an empty map, not zero values.
        assertEquals(emptyMap<String, Any>(), history.loadHistogram("other"))
    }
}
