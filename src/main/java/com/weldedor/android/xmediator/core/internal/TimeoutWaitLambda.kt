/*
 * Builds two timers before an adapter load: one from the adapter configuration's timeout and one
 * from the global ad-load wait setting.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class TimeoutWaitLambda(
    private val AdapterLoadOwner: AdapterLoadOwner,
    private val PriceInfo2: PriceInfo2,
    private val ListInitializer: ListInitializer,
) {
    suspend operator fun invoke() {
        val customProperties = ListInitializer.customProperties
        val primaryTimeout = DelayedCallbackTimer(PriceInfo2.adapterConfiguration.timeoutMillis)
        val timeoutWait = DelayedCallbackTimer(
            TimeoutSettings.adLoadWait.millis.toDuration(DurationUnit.MILLISECONDS),
        )
        // Both timers and the list initializer's custom properties are handed to the load call, in
        // this order.
        AdapterLoadOwner.load(PriceInfo2, ListInitializer, primaryTimeout, timeoutWait, customProperties)
    }
}
