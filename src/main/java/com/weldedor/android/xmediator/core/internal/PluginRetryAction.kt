package com.weldedor.android.xmediator.core.internal

import android.content.Context
import com.drabenex.xmediator.core.domain.plugin.PluginType
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

/**
 * Retries plugin initialization with exponential backoff.
 */
internal class PluginRetryAction(
    private val retryLimit: Int,
    private val plugin: PluginInitializer2,
    private val payload: Any,
    private val context: Context,
    private val pluginConfig: PluginConfiguration,
    private val timeoutMs: Long,
    private val filters: Set<PluginType>,
) {
    /**
     * A negative retryLimit means unlimited, which is capped at the default of 10 attempts like any
     * larger limit; the loop ends early only on success.
     */
    suspend fun run() {
        val isUnlimited = retryLimit < 0
        // A finite limit is capped at 10 attempts. For example, a limit of 25 runs 10 attempts and
        // a limit of 3 runs 3.
        val effectiveSize = if (isUnlimited) DEFAULT_INFINITE_RETRY_LIMIT else minOf(retryLimit, DEFAULT_INFINITE_RETRY_LIMIT)
        var attempt = 0

        while (attempt < effectiveSize) {
            // The post-increment makes the first wait 1s, then 2s, 4s, 8s, 16s, and 30s from the
            // sixth attempt on (32s capped). Clamping the shift at 30 keeps the product within
            // Long range.
            val delayInMs = minOf((1L shl minOf(attempt++, MAX_BACKOFF_ATTEMPTS)) * BASE_BACKOFF_IN_MS, MAX_BACKOFF_IN_MS)

            XMediatorLogger.debug(LogTags.CATEGORY) {
                "Plugin retry #$attempt${if (isUnlimited) " (unlimited, capped at $DEFAULT_INFINITE_RETRY_LIMIT)" else "/$retryLimit"} in ${delayInMs}ms: ${pluginConfig.className}"
            }

            // The wait comes before each attempt, so even the first retry is delayed.
            delay(delayInMs.milliseconds)
            val result = plugin.initPluginWithTimeout(
                plugin = payload,
                context = context,
                params = pluginConfig.params,
                timeout = timeoutMs,
                expectedContextTypes = filters,
            )

            if (result.isSuccess) {
                plugin.onPluginInitialized(payload)
                return
            }

            XMediatorLogger.info(LogTags.CATEGORY) {
                "Plugin retry #$attempt failed: ${pluginConfig.className} (${result.exceptionOrNull()?.message})"
            }
        }

        XMediatorLogger.warning(LogTags.CATEGORY) {
            "Plugin initialization failed after $effectiveSize retries: ${pluginConfig.className}"
        }
        // The plugin must be a NetworkInitializer, or this cast throws. After all retries fail,
        // its network id is removed from the network context's init statuses.
        val networkInit = plugin as NetworkInitializer
        networkInit.networkContext.initStatuses.remove(networkInit.networkId)
    }

    private companion object {
        const val DEFAULT_INFINITE_RETRY_LIMIT = 10
        const val BASE_BACKOFF_IN_MS = 1_000L
        const val MAX_BACKOFF_IN_MS = 30_000L
        const val MAX_BACKOFF_ATTEMPTS = 30
    }
}
