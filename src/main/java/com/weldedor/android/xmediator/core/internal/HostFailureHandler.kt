/*
 * Watches HTTP traffic to the current host and starts a host ping when that host looks unhealthy.
 * Failures and responses from any other host count as stale and are ignored. A ping starts on an
 * IOException from the current host, unless an UnknownHostException is excluded by toggle. It also
 * starts on a response from the current host that lacks an x3m-hosts header. A response that
 * carries the header has its value handed to ParseCodesLambda, and it may trigger a single switch
 * back to the main host. The pingInProgress flag is only ever moved from false to true here, so it
 * allows one launched ping or switch job until something else clears it.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Response

internal class HostFailureHandler(
    val hostConfig: HostSwitcher,
    val hostProvider: HostPingService,
    dispatcherProvider: DispatcherProvider,
) : HostHealthMonitor {
    /**
     * SupervisorJob keeps one failing ping job from cancelling the others, and uncaught exceptions
     * go to ExceptionLogHandler.
     */
    private val scope = CoroutineScope(
        SupervisorJob() + dispatcherProvider.dispatcher.value +
                ExceptionLogHandler(CoroutineExceptionHandler.Key)
    )
    /**
     * This is cleared by the first check-main response, so each instance tries the main-host
     * switch at most once.
     */
    private var canSwitchToMain = true
    /**
     * The flag is public, so code outside this class can read or reset it; here it is only set.
     */
    val pingInProgress = AtomicBoolean(false)

    override val baseUrl: String
        get() = hostConfig.getCurrentHost()

    override fun onConnectionFailure(e: IOException, url: HttpUrl) {
        val s = url.host
        // Only the host part is compared, so a different path or query still counts as the current
        // host.
        if (url.host != hostConfig.getCurrentHost().toHttpUrl().host) {
            XMediatorLogger.debug(Category(HostSwitchLogging.hostSwitchCategory)) {
                previousHostMessage()
            }
            return
        }
        // With the toggle on, a DNS failure does not trigger a ping; with the toggle off, it is
        // treated like any other IOException.
        if (XMediatorToggles.excludeUnknownHostExceptionEnabled && e is UnknownHostException) {
            XMediatorLogger.debug(Category(HostSwitchLogging.hostSwitchCategory)) {
                excludedErrorMessage(e)
            }
            return
        }
        XMediatorLogger.warning(Category(HostSwitchLogging.hostSwitchCategory)) {
            hostProblemMessage(e, url)
        }
        // The bare host is turned back into an https URL for the pinger.
        val s1 = withHttps(s)
        // compareAndSet lets only the caller that flips false to true launch a job, so concurrent
        // failures start one ping.
        if (pingInProgress.compareAndSet(false, true))
            scope.launch { HostPinger(this@HostFailureHandler, s1).ping() }
    }

    fun switchToMainHost(response: Response) {
        // Both the server header and the once-only flag must allow it.
        if (response.headers["x3m-host-strategy"] == "check-main"
            && canSwitchToMain
        ) {
            canSwitchToMain = false
            // The first entry of the configured hosts, or of the stored hosts when none are
            // configured, is the main host; with an empty list there is none to switch to.
            val url = ((hostConfig.hosts ?: hostConfig.storedHosts).firstOrNull() ?: return).toHttpUrl()
            // withHttps is applied to the main host's host part, which drops any path from the
            // stored entry.
            val s = withHttps(url.host)
            XMediatorLogger.warning(Category(HostSwitchLogging.hostSwitchCategory)) {
                switchToMainHostMessage(s)
            }
            if (pingInProgress.compareAndSet(false, true))
                scope.launch { MainHostPingSwitch(this@HostFailureHandler, s, url)() }
        }
    }

    override fun onResponse(response: Response, url: HttpUrl) {
        // Responses from hosts other than the current one are ignored entirely.
        if (url.host == hostConfig.getCurrentHost().toHttpUrl().host) {
            val s = url.host
            val isNullOrEmpty1 = response.headers["x3m-hosts"]
            // A missing header and an empty header are treated alike, as a sign of a host problem.
            val isNullOrEmpty = isNullOrEmpty1 == null || isNullOrEmpty1.isEmpty()
            if (isNullOrEmpty) {
                XMediatorLogger.warning(Category(HostSwitchLogging.hostSwitchCategory)) {
                    noHostsHeaderMessage(url, response)
                }
                val s1 = withHttps(s)
                if (pingInProgress.compareAndSet(false, true))
                    scope.launch { HostPinger(this@HostFailureHandler, s1).ping() }
            } else {
                val s2 = response.headers["x3m-hosts"]
                if (s2 != null && !s2.isEmpty())
                    // Parsing runs asynchronously, and switchToMainHost below runs right away
                    // without waiting for it.
                    scope.launch { ParseCodesLambda(this@HostFailureHandler, s2).invoke(this) }
                switchToMainHost(response)
            }
        }
    }

    companion object {
        private fun previousHostMessage(): String {
            return "Potential problem, but of a previous host, so ignoring."
        }

        internal fun withHttps(s: String): String {
            return if (s.startsWith("https://")) s else "https://$s"
        }

        private fun excludedErrorMessage(e: IOException): String {
            return "Error ${e.javaClass} is Excluded, so ignoring."
        }

        private fun hostProblemMessage(e: IOException, url: HttpUrl): String {
            return "Potential host problem, error ${e.javaClass} for $url. Will ping."
        }

        private fun noHostsHeaderMessage(url: HttpUrl, response: Response): String {
            val code = response.code
            return "Potential host problem, no x3m-hosts header found for $url - code: $code. Will ping."
        }

        private fun switchToMainHostMessage(s: String): String {
            return "Trying to switch to main host $s."
        }
    }
}
