/*
 * Turns an adapter load success into the waterfall's result. The success gets a waterfall origin
 * if it has none, is stored as the last result and handled at the current time, and its
 * configuration is removed from the helper's cache before initialize runs.
 */
package com.weldedor.android.xmediator.core.internal

/** A waterfall instance loaded: it resolves the waterfall, or after resolution goes to extra time. */
internal suspend fun AdWaterfallManager.onLoadSuccess(loadInfo: AdapterLoadSuccess) {
    if (isDone) {
        extraTimeManager?.onNetworkLoadSuccess(loadInfo)
        return
    }

    val helper = waterfallResolverHelper
    val time = clock.now()

    // An existing origin is kept; a missing one is built from the helper's request, waterfall and
    // ad unit ids as a WATERFALL_RESULT.
    val config = loadInfo.resolutionInfo.run {
        when {
            origin == null -> {
                PriceInfo2(
                    adapterConfiguration,
                    InstanceWaterfallOrigin(
                        helper.requestId,
                        helper.waterfallId,
                        helper.adUnitId,
                        OriginType.WATERFALL_RESULT
                    )
                )
            }

            else -> this
        }
    }

    // Rebuilt so that the success carries config, not the original resolution info.
    val loadSuccess = loadInfo.run {
        AdapterLoadSuccess(latency, adapter, adapterLoadInfo, config, mapping)
    }

    helper.run {
        lastResult = loadSuccess
        handleSuccessfulLoad(loadSuccess, time)
    }
    waterfallResolverHelper.cache.remove(loadInfo.resolutionInfo.adapterConfiguration.id)

    initialize()
}
