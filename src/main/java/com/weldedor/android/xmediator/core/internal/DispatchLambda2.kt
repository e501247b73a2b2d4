package com.weldedor.android.xmediator.core.internal

class DispatchLambda2(
    private val diskCache: InitFallbackResolver,
    private val cacheStateFlow: InitResponse2,
) {

    // Saves the response into the resolver's disk cache.
    suspend fun run() {
        // Writes through the resolver's own disk cache, not a separate store.
        diskCache.diskCache.save(response = cacheStateFlow)
    }
}
