/*
 * Logs each connectivity change at info level, picking the loss or restored category and message
 * from the connected flag.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class ConnectionStateLambda {

    suspend operator fun invoke(connected: Boolean) {
        // The flag is negated, so invoke(false) takes the true branch and logs "Device lost
        // connection.", while invoke(true) falls to else and logs the restoration.
        when (!connected) {
            true -> {
                XMediatorLogger.info(Category(ConnectivityLogs.connectivityLoss)) { lostConnectionMessage() }
            }

            else -> {
                XMediatorLogger.info(Category(ConnectivityLogs.connectivityRestored)) { restoredConnectionMessage() }
            }
        }
    }

    internal companion object {
        fun lostConnectionMessage() = "Device lost connection."

        fun restoredConnectionMessage() = "Device restored connection."
    }
}
