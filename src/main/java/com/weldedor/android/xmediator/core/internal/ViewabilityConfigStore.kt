/*
 * Process-wide mutable state: empty until assigned, then replaced whole by each assignment.
 */
package com.weldedor.android.xmediator.core.internal

/** The viewability settings the init response sent, by key ("network.subKey.adType" ... "default"). */
internal object ViewabilityConfigStore {
    @JvmField
    var configurations: Map<String, ViewabilityConfiguration> = emptyMap()
}
