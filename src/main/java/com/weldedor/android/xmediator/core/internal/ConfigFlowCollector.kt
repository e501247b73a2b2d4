/*
 * Stores the new network availability and then recalculates retries so they reflect it.
 */
package com.weldedor.android.xmediator.core.internal

internal fun NetworkAwareRetryManager.onNetworkAvailabilityChanged(value: Boolean) {
    networkAvailable = value
    updateRetries()
}
