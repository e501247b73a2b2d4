package com.weldedor.android.xmediator.core.internal

/** Whether the backend marked this device as a test device. */
internal interface TestDeviceRepository {
    suspend fun isTestDevice(): Boolean
}
