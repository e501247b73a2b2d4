/*
 * Both calls suspend, so they run only from coroutines.
 */
package com.weldedor.android.xmediator.core.internal

/** Whether this device is a test device, kept across runs. */
internal interface TestDeviceRepository {
    suspend fun isTestDevice(): Boolean
    suspend fun save(status: TestDeviceSettings)
}
