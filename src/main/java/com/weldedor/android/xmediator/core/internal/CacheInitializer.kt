package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.tag
import kotlinx.coroutines.delay
import retrofit2.HttpException
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Init request handler with:
 * - Retry with backoff (2 attempts total).
 * - Network-aware init gating (optional) before the request.
 * - 512 is terminal (no fallback).
 * - Fallback is attempted for any other error; the failure is reported when the init fallback write toggle
 *   is enabled or a fallback was found.
 */
internal class CacheInitializer(
    private val initApi: InitApi?,
    val fallback: CacheWarmer,
    private val errorReporter: ErrorReporter,
    val networkMonitor: ImpressionReporter?,
    private val connectivityGate: SdkInitializer2?,
) {

    private val gatingTimeout: Duration = 15.toDuration(DurationUnit.SECONDS)

    /**
     * Requests the init configuration with retries.
     * On a 512 status code it only reports the failure (when enabled by feature flag) and throws.
     * On any other failure it resolves the init fallback, reports the failure and returns the fallback,
     * or throws when there is none.
     */
    suspend fun initialize(cacheInitRequest: InitializationRequestDTO): ResolvedInitResponse = try {
        // Two attempts with a 2000 ms pause between them; gating runs inside the block, so each
        // attempt waits for connectivity again.
        val appConfig = retryWithBackoff(2, 2000L) {
            awaitInitGating()
            // Null initApi throws inside the retry, so it is retried once and then handled like
            // any other failure, with the fallback.
            initApi!!.getConfiguration(cacheInitRequest)
        }
        ResolvedInitResponse(appConfig, FallbackStrategy.NONE)
    } catch (error: Exception) {
        // Exceptions without a message are still reported with this fixed text.
        val errorMessage = error.message ?: "init request failed"
        val shouldReportInitFallbackWrite = XMediatorToggles.isInitFallbackWriteEnabled

        // Only HTTP 512 skips the fallback; any other status code or a network exception goes on
        // to resolve it.
        if (error is HttpException && error.code() == 512) {
            // 512 is terminal. Do not write fallback
            XMediatorLogger.info(tag = LogTags.CATEGORY) { "Init failed with code 512, skipping init fallback" }
            if (shouldReportInitFallbackWrite) errorReporter.report(errorMessage, cause = null)
            throw error
        }

        val fallbackValue = fallback.resolveInitFallback()

        // A found fallback is always reported, with its source as the cause; without one,
        // reporting depends on the toggle.
        if (shouldReportInitFallbackWrite || fallbackValue != null) {
            errorReporter.report(errorMessage, cause = fallbackValue?.fallbackStrategy?.source)
        }

        // The original error is rethrown when there is no fallback, so callers see the real cause.
        fallbackValue ?: throw error
    }

    // Waits for connectivity, up to the gating timeout, when network-aware init gating is enabled.
    private suspend fun awaitInitGating() {
        // Both toggles must be on; with a null connectivityGate the wait is skipped and the
        // request proceeds at once.
        if (XMediatorToggles.isNetworkAwareRetryEnabled && XMediatorToggles.isNetworkAwareInitGatingEnabled) {
            XMediatorLogger.debug(tag = LogTags.CATEGORY) {
                "Init connectivity gating enabled. Waiting up to ${gatingTimeout.inWholeSeconds}s."
            }
            connectivityGate?.awaitConnected(gatingTimeout)
        }
    }

    /**
     * Runs maxAttempts - 1 guarded tries; the last try is outside the catch, so its exception
     * reaches the caller. With maxAttempts 2: try, delay, try.
     */
    private suspend fun <T> retryWithBackoff(maxAttempts: Int, delayMillis: Long, block: suspend () -> T): T {
        repeat(maxAttempts - 1) { i ->
            try {
                return block()
            } catch (e: Exception) {
                XMediatorLogger.error(tag = tag) {
                    "Initialization request failed (attempt ${i + 1}/$maxAttempts): " +
                            "${e.javaClass.simpleName} - ${e.message}\n" +
                            e.stackTraceToString()
                }
            }
            // The delay also runs after the final guarded try, before the unguarded last attempt.
            delay(delayMillis)
        }
        XMediatorLogger.warning(tag = tag) { "Retrying initialization after error." }
        return block()
    }

}
