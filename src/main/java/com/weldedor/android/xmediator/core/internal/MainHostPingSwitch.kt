/*
 * Pings a URL and, when the ping succeeds, resets the host configuration to its first host and
 * logs the switch at debug level. A failed ping or an IOException only logs a warning and leaves
 * the current host in place. The finally block clears the switcher's pingInProgress flag in every
 * outcome, so a new ping can be started afterwards.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.io.IOException
import okhttp3.HttpUrl

internal class MainHostPingSwitch(
    private val switcher: HostFailureHandler,
    private val pingUrl: String,
    private val mainHost: HttpUrl,
) {
    suspend operator fun invoke() {
        try {
            if (switcher.hostProvider.ping(pingUrl)) {
                XMediatorLogger.debug(Category(HostSwitchLogging.hostSwitchCategory)) { logSuccessfulPing(mainHost) }
                switcher.hostConfig.resetToFirstHost()
            } else XMediatorLogger.warning(Category(HostSwitchLogging.hostSwitchCategory)) { logBadPing(mainHost) }
        } catch (e: IOException) {
            XMediatorLogger.warning(Category(HostSwitchLogging.hostSwitchCategory)) { logBadPingError(e, mainHost) }
        } finally {
            // Runs even when ping throws something other than IOException, which then propagates
            // after the flag is cleared.
            switcher.pingInProgress.set(false)
        }
    }
    private fun logSuccessfulPing(url: HttpUrl) = "Successful ping, switching to main host $url."
    private fun logBadPing(url: HttpUrl) = "Bad ping, couldn't switch to main host $url."
    private fun logBadPingError(e: IOException, url: HttpUrl) = "Bad ping, error ${e::class.java}. Couldn't switch to main host $url."
}
