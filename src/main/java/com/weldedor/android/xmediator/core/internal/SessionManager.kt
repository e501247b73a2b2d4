/*
 * Tracks the app's current session, each with a random UUID and a start time taken from
 * clockHolder's clock. At construction it collects lifecycle emissions in its own supervisor scope
 * on the commonLogic dispatcher and hands each one to a SessionTimeUpdater built on this manager.
 * startNewSession replaces the session, logs the background time and calls onReady on every
 * listener. currentSessionInfo derives its durations from the clock at the moment of the call.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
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
    internal val monitor: Clock = UptimeClock()
    @JvmField
    val listeners: MutableSet<SessionListener> = mutableSetOf()
    /**
     * Defaults to 1800 seconds; within this file it appears only in the new-session log message.
     */
    internal var inactiveThreshold: Duration = 1800L.toDuration(DurationUnit.SECONDS)
    override var currentSession: Session =
        Session(UUID.randomUUID().toString(), startDate = clockHolder.clock.now())

    internal var lastInactiveDuration: Duration? = null

    init {
        run {
            CoroutineScope(SupervisorJob() + dispatchers.commonLogic.value).run {
                // Each lifecycle emission is handed to a SessionTimeUpdater for this manager.
                LifecycleFlowProvider().lifecycleFlow.onEach {
                    SessionTimeUpdater(this@SessionManager).update(it)
                }.launchIn(this)
            }
        }
    }

    /** The current session, as SessionCreationCoroutine stores a new one. */
    fun createSession(): SessionInfo = currentSessionInfo()

    override fun currentSessionInfo(): SessionInfo =
        with(currentSession) {
            val now = clockHolder.clock.now()
            // Example: a session started at 100 s and read at 400 s has a total of 300 s, and with
            // the session's inactiveDuration of 60 s the active duration is 240 s.
            val activeDuration = now - startDate
            SessionInfo(
                id,
                startDate,
                activeDuration = activeDuration - inactiveDuration,
                totalDuration = activeDuration,
            )
        }

    override fun startNewSession(inactiveDuration: Duration) {
        currentSession =
            Session(UUID.randomUUID().toString(), startDate = clockHolder.clock.now())

        // Logged after the replacement, so the message carries the new session id.
        logNewSessionDebug(inactiveDuration)

        listeners.forEach { it.onReady() }
    }

    private fun logNewSessionDebug(inactiveDuration: Duration) {
        XMediatorLogger.info(Category.Initialization) {
            "New session ${currentSession.id} " +
                "after spending $inactiveDuration in background. " +
                "Inactive time is $inactiveThreshold "
        }
    }
}
