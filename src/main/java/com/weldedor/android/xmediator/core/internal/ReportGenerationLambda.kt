/*
 * Loads a report for each session id concurrently in the given scope on the repository's
 * dispatcher, waits for all, then puts the non-null reports into the shared map keyed by session
 * id.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class ReportGenerationLambda(
    private val sessionIds: List<String>,
    private val repository: ReportGenerator,
    private val reports: LinkedHashMap<String, BehavioralStatsReport>
) {
    suspend fun generate(scope: CoroutineScope) {
        // The map is written only after awaitAll, on the calling coroutine, so the parallel loads
        // never touch it; if any load throws, awaitAll rethrows and nothing from this call is
        // stored.
        sessionIds.map { sessionId ->
            scope.async(repository.dispatcherProvider.dispatcher.value) {
                sessionId to repository.loadSessionReport(sessionId)
            }
        }.awaitAll()
            .forEach { (sessionId, report) ->
                if (report != null) {
                    // A session id listed twice is loaded twice, and the later entry overwrites
                    // the earlier.
                    reports[sessionId] = report
                    XMediatorLogger.debug(Category.sessionReport) {
                        "Generated report for session: $sessionId"
                    }
                }
            }
    }
}
