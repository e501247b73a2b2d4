/*
 * Pings one host through the owner's host provider. If the ping reports the host as not alive, or
 * throws an IOException, it logs a warning and switches the owner's host configuration away from
 * that host. A successful ping only logs at debug level. The owner's pingInProgress flag is set
 * back to false in every outcome.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import java.io.IOException

internal class HostPinger(
    private val owner: HostFailureHandler,
    private val host: String,
) {
    suspend fun ping() {
        // Exceptions other than IOException reach the caller without a host switch, yet the
        // finally block still clears the flag.
        try {
            val alive = owner.hostProvider.ping(host)
            if (!alive) {
                XMediatorLogger.warning(Category(HostSwitchLogging.hostSwitchCategory)) {
                    badPingMessage()
                }
                owner.hostConfig.switchHost(host)
            } else {
                XMediatorLogger.debug(Category(HostSwitchLogging.hostSwitchCategory)) { successMessage(host) }
            }
        } catch (error: IOException) {
            XMediatorLogger.warning(Category(HostSwitchLogging.hostSwitchCategory)) { pingExceptionMessage(error) }
            owner.hostConfig.switchHost(host)
        } finally {
            // The in-progress flag is cleared whatever the outcome
            owner.pingInProgress.set(false)
        }
    }

    private fun badPingMessage(): String =
        "Bad ping, switching to next current host"

    private fun successMessage(host: String): String =
        "Successful ping, keeping current host $host."

    private fun pingExceptionMessage(exception: IOException): String =
        "Exception ${exception::class.java} when ping, switching to next current host"
}
