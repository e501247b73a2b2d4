package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.UUID
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class SessionManager(
    private val clockHolder: ClockHolder,
    dispatchers: DispatcherHolder,
) : AppInfoSource {
    private val monitor: Clock = UptimeClock()
    private val clock: Clock = SystemClock()
    private val listeners: MutableSet<SessionListener> = mutableSetOf()
    /**
     * Default inactivity threshold is 1800 seconds, i.e. 30 minutes.
     */
    private var inactiveThreshold: Duration = 1800L.toDuration(DurationUnit.SECONDS)
    /**
     * A session exists from construction, with a random UUID id and the holder clock's start time.
     */
    private var currentSession: Session =
        Session(UUID.randomUUID().toString(), startDate = clockHolder.clock.now())

    private var lastInactiveDuration: Duration? = null

    init {
        run {
            // SupervisorJob keeps one failed child from cancelling the scope; this class never
            // cancels it, so the collection runs for the manager's lifetime.
            CoroutineScope(SupervisorJob() + dispatchers.commonLogic).run {
                // Each lifecycle emission builds a SessionTimeUpdater for this manager and that
                // state.
                LifecycleFlowProvider().lifecycleFlow.onEach {
                    SessionTimeUpdater(this@SessionManager, it)
                }.launchIn(this)
            }
        }
    }

    override fun currentSessionInfo(): SessionInfo =
        with(currentSession) {
            val now = clock.now()
            val activeDuration = now - startDate
            SessionInfo(
                id,
                startDate,
                activeDuration = activeDuration - inactiveDuration,
                inactiveDuration = activeDuration,
            )
        }

    /**
     * Replaces the session with a fresh id and start time; the passed duration is only logged.
     */
    override fun startNewSession(inactiveDuration: Duration) {
        currentSession =
            Session(UUID.randomUUID().toString(), startDate = clockHolder.clock.now())

        logNewSessionDebug(inactiveDuration)

        // Listeners run after the new session is assigned, so they already see its id.
        listeners.forEach { it.onReady() }
    }

    private fun logNewSessionDebug(inactiveDuration: Duration) {
        XMediatorLogger.info(InitLogCategory.CATEGORY) {
            "New session ${currentSession.id} " +
                "after spending $inactiveDuration in background. " +
                "Inactive time is $inactiveThreshold "
        }
    }
}
