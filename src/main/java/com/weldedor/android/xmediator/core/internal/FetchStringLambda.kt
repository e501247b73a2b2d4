/*
 * Invoking it returns the repository's cacheDataProvider.fetch result for the key fixed at
 * construction.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

internal class FetchStringLambda(
    private val repository: ReportGenerator,
    private val key: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) = repository.cacheDataProvider.fetch(key)
}
