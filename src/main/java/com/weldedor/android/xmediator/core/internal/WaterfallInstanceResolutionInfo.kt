/*
 * Pairs a waterfall adapter configuration with its optional origin and maps the pair into an
 * InstanceInformation2.
 */
package com.weldedor.android.xmediator.core.internal

internal data class WaterfallInstanceResolutionInfo(
    val adapterConfiguration: WaterfallAdapterConfiguration,
    val origin: InstanceWaterfallOrigin?,
) {
    /**
     * Several fields change name in the mapping: reportSubNetwork becomes conversionClassName,
     * ecpm becomes ecpmFloor, and notifyParams becomes configuration. A null origin stays null.
     */
    fun toResolutionInfo(): InstanceInformation2 =
        InstanceInformation2(
            id = adapterConfiguration.adapterId,
            name = adapterConfiguration.name,
            mediationClassName = adapterConfiguration.classname,
            mediationKey = adapterConfiguration.mediationKey,
            conversionClassName = adapterConfiguration.reportSubNetwork,
            ecpmFloor = adapterConfiguration.ecpm,
            configuration = adapterConfiguration.notifyParams,
            waterfallOrigin = origin,
            priority = adapterConfiguration.priority,
        )
}
