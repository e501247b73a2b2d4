package com.weldedor.android.xmediator.core.internal

private suspend fun HybridRetriesManager.onNetworkAvailabilityChanged(value: Boolean) {
    // Stored before scheduling so scheduleRetries sees the new availability.
    networkAvailable = value
    scheduleRetries()
}
