/*
 * Builds and caches one ad source per ad format, keyed by the format's string form. When the
 * manifest lists sequences for the format, it creates an IafFullscreenAdRepository holding
 * instances and placements for every format those sequences mention. Otherwise it creates a
 * SimpleAdLoader backed by a FallbackLoader. Later calls for the same format return the cached
 * object.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.concurrent.ConcurrentHashMap

class AdRepositoryFactory(
    val settings: DispatcherProvider,
    val instanceProvider: AdCountRepository,
    val placementProvider: PlacementProvider,
    val manifestRepository: ManifestRepository,
    val taskExecutor: TaskExecutor,
    val configFactoryHolder: ConfigFactoryHolder,
) {

    /**
     * Keyed by adFormat.toString(), so two formats with the same string form share one entry.
     */
    val cache = ConcurrentHashMap<String, AdRemoteSource>()

    /**
     * Kotlin's getOrPut on a ConcurrentMap may run the builder more than once under concurrent
     * calls, but only one result stays stored.
     */
    fun load(adFormat: AdFormat): AdRemoteSource {
        return cache.getOrPut(adFormat.toString()) {
            // Requires manifestRepository to be a DefaultManifestRepository, or the cast throws
            // ClassCastException; a null result selects the simple-loader branch.
            val filterManifest = (manifestRepository as DefaultManifestRepository).filterByType(adFormat)
            if (filterManifest != null) {
                val mainInstance = instanceProvider.getOrCreate(adFormat)
                val mainPlacement = placementProvider.getOrCreate(adFormat)

                val flatAdSequence: MutableList<AdFormat> = ArrayList()
                for (entry: ManifestEntry in filterManifest) {
                    flatAdSequence.addAll(entry.sequence)
                }
                // Drops the requested format and duplicates, keeping first-seen order: sequences
                // [A,B] and [B,C] requested for A flatten to A,B,B,C and become B,C.
                val filteredAdSequence: List<AdFormat> = ArrayList<AdFormat>().apply {
                    for (format: AdFormat in flatAdSequence) if (format != adFormat) add(format)
                }.distinct()

                val mutableMap = mutableMapOf<AdFormat, AdInstance>()
                val mutableMap2 = mutableMapOf<AdFormat, AdConfig>()
                filteredAdSequence.forEach { adFormat ->
                    mutableMap[adFormat] = instanceProvider.getOrCreate(adFormat)
                    mutableMap2[adFormat] = placementProvider.getOrCreate(adFormat)
                }
                // The requested format is added after the loop, since the filter above left it out
                // of both maps.
                mutableMap[adFormat] = mainInstance
                mutableMap2[adFormat] = mainPlacement
                IafFullscreenAdRepository(
                    adFormat = adFormat,
                    mainPlacement = mainPlacement,
                    instances = mutableMap,
                    placements = mutableMap2,
                    sequences = filterManifest,
                    settings = settings,
                    resultSink = ResultSink(),
                    taskExecutor = taskExecutor,
                    policy = (configFactoryHolder as DefaultConfigFactoryHolder).policyFor(adFormat)
                ).apply {
                    // The object is already stored here, so getOrPut's putIfAbsent finds this same
                    // instance and returns it.
                    cache[adFormat.toString()] = this
                }
            } else {
                val instance = instanceProvider.getOrCreate(adFormat)
                // Same cast precondition as above: configFactoryHolder must be a
                // DefaultConfigFactoryHolder.
                val policy = (configFactoryHolder as DefaultConfigFactoryHolder).policyFor(adFormat)
                val placement = placementProvider.getOrCreate(adFormat)
                SimpleAdLoader(
                    settings = settings,
                    instance = instance,
                    config = placement,
                    fallbackLoader = FallbackLoader(
                        instance = instance,
                        adFormat = adFormat,
                        policy = policy
                    ),
                    adFormat = adFormat,
                    policy = policy
                ).apply {
                    cache[adFormat.toString()] = this
                }
            }
        }
    }
}
