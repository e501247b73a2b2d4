/*
 * Logs each reported ad expiration, then handles it by reason: a BlockedByAdQuality reason starts
 * AdQualityExpirationLambda on a background coroutine, and any other reason is only logged. The
 * tracker passes itself to the lambda, so the internal eventSink and configProvider fields are
 * visible to it. trackExpired returns as soon as the coroutine is launched and never waits for
 * that work to finish.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class ExpirationTracker(
    internal val eventSink: EventBatcher2,
    internal val configProvider: SessionCreator,
    dispatcher: DispatcherProvider,
) : ExpirationInfoListener {

    /**
     * SupervisorJob stops one failed launch from cancelling the scope for later ones. The empty
     * handler takes uncaught exceptions, so they are dropped instead of crashing the process.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher.getIO() + CoroutineExceptionHandler { _, _ -> })

    override fun trackExpired(
        internal: InternalLoadResult,
        expirationInfo: AdapterExpirationInfo,
    ) {
        XMediatorLogger.info(Category(ExpirationLogTag.tag)) {
            trackExpiredMessage(internal, expirationInfo)
        }
        val expirationInfoReason = expirationInfo.reason
        // Any reason other than BlockedByAdQuality reaches the else branch, including subtypes
        // added later, and this method then only logs it.
        when (expirationInfoReason) {
            is ExpirationReason.BlockedByAdQuality -> {
                scope.launch {
                    AdQualityExpirationLambda(internal, this@ExpirationTracker, expirationInfo).invoke()
                }
            }
            else -> XMediatorLogger.info(Category(ExpirationLogTag.tag)) {
                unknownReasonMessage(
                    expirationInfo
                )
            }
        }
    }

    companion object {
        private fun unknownReasonMessage(expirationInfo: AdapterExpirationInfo) = "Unknown expiration reason: ${expirationInfo.reason}. Won't track event."
        private fun trackExpiredMessage(internal: InternalLoadResult, expirationInfo: AdapterExpirationInfo) = "trackExpired for lifecycleId: ${internal.adLifecycle.lifecycleId} - $expirationInfo"
    }
}
