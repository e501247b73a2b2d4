package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

/**
 * Suspend function object that resolves one fixed key against the owner's session stats when invoked; the
 * scope argument is ignored.
 */
internal class CacheLookupLambda(
    private val owner: ReportGenerator,
    private val key: String,
) : suspend (CoroutineScope) -> SessionStatsReport? {
    override suspend fun invoke(scope: CoroutineScope) = owner.sessionDataProvider.generateReportForSession(key)
}
