/*
 * Pairs a waterfall instance's adapter configuration with its optional cache origin;
 * toResolutionInfo copies the configuration's fields, plus that origin, into an
 * InstanceInformation2.
 */
package com.weldedor.android.xmediator.core.internal

/** A waterfall instance to load, with its origin when it comes from another waterfall's cache. */
internal data class PriceInfo2(
    val adapterConfiguration: WaterfallAdapterConfiguration,
    val origin: InstanceWaterfallOrigin?,
) {
    fun toResolutionInfo(): InstanceInformation2 = with(adapterConfiguration) {
        InstanceInformation2(id, name, classname, mediationKey, reportSubNetwork, ecpm, notifyParams, origin, priority)
    }
}
