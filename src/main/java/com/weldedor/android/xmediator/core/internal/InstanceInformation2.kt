package com.weldedor.android.xmediator.core.internal

/**
 * Internal information about a mediation instance.
 *
 * @property instanceId Identifier of the instance.
 * @property instanceName Name of the instance.
 * @property className Class name of the instance.
 * @property mediationKey Mediation key of the instance.
 * @property reportSubNetwork Whether the sub-network is reported.
 * @property ecpm eCPM of the instance.
 * @property notifyParams Optional notification parameters.
 * @property origin Optional origin of the instance.
 * @property priority Priority of the instance.
 */
internal data class InstanceInformation2(
    val instanceId: String,
    val instanceName: String,
    val className: String,
    val mediationKey: MediationKey,
    val reportSubNetwork: Boolean,
    val ecpm: Float,
    val notifyParams: Map<String, Any?>?,
    val origin: InstanceWaterfallOrigin?,
    val priority: Int,
) {
    /**
     * The label reads "InternalInstanceInformation", not the class name. Every field is printed,
     * including notifyParams, so large maps make long log lines.
     */
    override fun toString(): String {
        // Field order here differs from the constructor order; keep both in mind when parsing
        // logs.
        return "InternalInstanceInformation(id=$instanceId, name=$instanceName, classname=$className, " +
                "mediationKey=$mediationKey, reportSubNetwork=$reportSubNetwork, ecpm=$ecpm, " +
                "notifyParams=$notifyParams, origin=$origin, priority=$priority)"
    }
}
