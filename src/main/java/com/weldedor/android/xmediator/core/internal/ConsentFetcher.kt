/*
 * Single suspending call that returns the Device description to send.
 */
package com.weldedor.android.xmediator.core.internal

/** Collects the device profile sent with init, settings and ad requests. */
internal interface ConsentFetcher {
    suspend fun collectDeviceInfo(): Device
}
