package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

/**
 * Suspend function object that resolves one fixed key against the owner's config when invoked; the
 * scope argument is ignored.
 */
internal class CacheLookupLambda(
    private val owner: ConfigRepository2,
    private val key: String,
) : suspend (CoroutineScope) -> EnrichedResolutionSettings {
    override suspend fun invoke(scope: CoroutineScope) = owner.config.fetchByKey(key)
}
