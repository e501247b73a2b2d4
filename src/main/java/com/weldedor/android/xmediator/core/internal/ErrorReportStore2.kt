/*
 * Builds an init error report on the caller's thread and sends it through loadConfig on the
 * injected scope, so report returns at once. The file also holds the mappers from report, user
 * context and device models to their wire forms. It also holds retryWithBackoff, a generic retry
 * helper with capped exponential waits.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

/**
 * Sends error reports to the backend's `xmediator/error` endpoint, each wrapped by [loadConfig] in
 * the app, device, consent and user context state current at send time. Without [adInfoSource] or
 * [eventFactoryProvider] the payload leaves out the app status or the lifetime stats.
 */
internal class ErrorReportStore2(
    val sessionManager: SessionManager,
    val context: AppDetails,
    val adInfoSource: AdInfoProvider?,
    val userValues: AtomicReference<UserProperties>,
    val deviceInfoCollector: ConsentFetcher,
    val consentFetcher: ConsentSnapshotProvider,
    val eventFactoryProvider: EventFactoryProvider?,
    val userContextResolver: ImpressionReporter?,
    val errorReportApi: ErrorReportApi,
    private val scope: CoroutineScope,
) : ErrorReporter {
    /**
     * Resolved anew on every read, so it follows later changes to EventDefaults.initSettings.
     */
    val testMode: Boolean get() = TestModeResolver.resolve(EventDefaults.initSettings).testMode
    val verboseLogging: Boolean get() = TestModeResolver.resolve(EventDefaults.initSettings).verbose

    /** Sends an init failure on [scope]; [cause] is the fallback's source ("cache", "cdn") or null. */
    override fun report(message: String, cause: String?) {
        // Captured before launch so the report names the calling thread, not the coroutine's
        // worker thread.
        val thread = Thread.currentThread()
        // The report has type "error", component "init", a fresh random id, the live thread count
        // and the time in whole seconds: 12_345 ms becomes 12.
        val errorReport = ErrorReport2(
            UUID.randomUUID().toString(), "error", System.currentTimeMillis() / 1000, "init", message,
            Thread.activeCount(), null, XMediatorToggles.all, null, cause, thread.name,
        )
        scope.launch {
            // A failed send is only logged: error reporting never throws to the caller.
            runCatching { loadConfig(errorReport) }.onFailure {
                // runCatching also catches CancellationException. Rethrowing it lets the coroutine
                // end as cancelled instead of logging a warning.
                if (it is CancellationException) throw it
                XMediatorLogger.warning(Category.reports) { "Error report not sent: $it" }
            }
        }
    }
}

/** Wire form of the report: the stack trace frames, joined with "|" in [ErrorReport2], as a list. */
internal fun ErrorReport2.toModel(): ErrorReport = ErrorReport(
    timestamp, type, component, threadCount, message,
    stacktrace?.split("|")?.filter { it.isNotEmpty() }.orEmpty(), toggles?.filterIsInstance<String>()?.toSet().orEmpty(),
    fallbackStrategy,
)

/** Wire form of a stored user context, as requests send it back. */
internal fun UserContext.toDto(): UserContextDto =
    UserContextDto(values.map { UserContextItemDto(it.encoding, it.version, it.hash, it.data) })

/** Wire form of the device profile. */
internal fun Device.toModel(): DeviceDTO = DeviceDTO(
    country = country, ua = ua, deviceType = deviceType, orientation = orientation, make = make, model = model,
    os = os, osv = osv, osvr = osvr, hwv = hwv, h = height, w = width, ppi = ppi, ifa = ifa, xifa = xifa,
    connectionType = connectionType, memoryTotal = memoryTotal, memoryFree = memoryFree,
    memoryThreshold = memoryThreshold, language = language, webViewPackage = webViewPackage,
    webViewVersion = webViewVersion, carrier = carrier, privateDnsActive = privateDnsActive,
    privateDnsServer = privateDnsServer, dnsServers = dnsServers, vpnActive = vpnActive,
    installerPackage = installerPackage,
)

/**
 * Runs [block] up to [times] times, waiting [initialDelay] ms after the first failure and
 * [factor] times longer after each next one, at most [maxDelay] ms; the last failure is thrown.
 */
internal suspend fun <T> retryWithBackoff(
    times: Int,
    initialDelay: Long,
    maxDelay: Long,
    factor: Double,
    block: suspend () -> T,
): T {
    // The wait before the next attempt, which grows only after a failure.
    var currentDelay = initialDelay
    // Runs times - 1 guarded attempts. For times of 1 or less the loop is skipped and only the
    // final call runs. Example: times 3, initialDelay 100, factor 2.0 and maxDelay 300 give a try,
    // a 100 ms wait, a try, a 200 ms wait, then the final try.
    repeat(times - 1) {
        try {
            // repeat is inline, so this return leaves retryWithBackoff itself on the first
            // success.
            return block()
        } catch (e: CancellationException) {
            // Cancellation is passed on at once and never retried.
            throw e
        } catch (e: Exception) {
            // Only Exception is caught here, so an Error escapes on the first attempt.
            delay(currentDelay)
            // Multiplies, truncates to Long and caps at maxDelay: 200 * 2.0 = 400 becomes 300.
            currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
        }
    }
    // The last attempt has no catch, so its exception reaches the caller.
    return block()
}
