package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

class FetchStringLambda(
    private val repository: ConfigRepository2,
    private val key: String,
) {
    /**
     * Delegates straight to the data source with the held key.
     */
    suspend operator fun invoke(scope: CoroutineScope) = repository.dataSource.fetch(key)
}
