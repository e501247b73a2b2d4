/*
 * load returns nothing, so its outcome reaches the waterfall only through loadListener. It also
 * takes the load and init timers and the placement's custom properties.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties

/** Loads one waterfall instance's adapter and reports the outcome to the waterfall. */
internal interface AdapterLoader {
    suspend fun load(
        priceInfo: PriceInfo2,
        loadListener: AdWaterfallCallback,
        loadTimer: DelayedCallbackTimer,
        loadInitTimer: DelayedCallbackTimer,
        placementParams: CustomProperties,
    )

    suspend fun unloadAdapter()
}
