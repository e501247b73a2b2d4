package com.weldedor.android.xmediator.core.internal

import kotlin.time.Duration

/** The device's connectivity as the request paths see it: waterfall calls are skipped while offline, init waits for a network. */
internal interface SdkInitializer {
    fun isConnected(): Boolean

    /** Suspends until the device is online or [timeout] passes; true when online. */
    suspend fun awaitConnectivity(timeout: Duration): Boolean
}
