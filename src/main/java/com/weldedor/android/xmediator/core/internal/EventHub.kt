/*
 * A send either runs in the caller's coroutine or is launched on the hub's scope and tracked, so
 * flush can wait for it. runCatching swallows failures on both paths, and only the direct path
 * reports them, as false.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * Sends the error reports kept in [errorStore] (crashes, ANRs) to `xmediator/error` through
 * [sender], which wraps each in the app, device and consent state.
 */
internal class EventHub(
    val errorStore: ErrorReportStore,
    private val sender: ErrorReportStore2,
    private val scope: CoroutineScope,
) {
    /**
     * Jobs of background sends not yet flushed. Every access locks on the list itself.
     */
    private val pending = mutableListOf<Job>()

    /**
     * With [async] the report is sent on the hub's scope and accepted at once ([flush] waits for
     * it); otherwise it is sent now and accepted once the backend took it.
     */
    suspend fun sendReport(report: ErrorReport2, async: Boolean): Boolean {
        if (!async) return runCatching { sender.loadConfig(report) }.isSuccess
        // The launch and the add happen under one lock, so a concurrent flush either takes the job
        // or leaves it for the next flush.
        synchronized(pending) { pending += scope.launch { runCatching { sender.loadConfig(report) } } }
        // True only means accepted, because the send's outcome is never returned.
        return true
    }

    /** Waits for the reports sent in the background. */
    suspend fun flush() {
        // Snapshots and clears under the lock, then joins outside it because joinAll suspends.
        // Jobs added meanwhile wait for a later flush.
        synchronized(pending) { pending.toList().also { pending.clear() } }.joinAll()
    }
}
