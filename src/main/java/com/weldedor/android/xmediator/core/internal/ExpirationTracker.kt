package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class ExpirationTracker(
    private val eventSink: GracePeriodEventSink,
    private val configProvider: ConfigurationSource,
    qualityRepository: NetworkStateManager,
    dispatcher: DispatcherHolder,
) : ExpirationInfoListener {

    private val qualityRepository: QualityResultRepository = qualityRepository

    /**
     * The empty exception handler plus SupervisorJob means a failing tracking coroutine is dropped
     * silently and does not cancel other launches on this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher.get() + CoroutineExceptionHandler { _, _ -> })

    /**
     * Only ad-quality blocks produce a grace-period event; every other reason is logged and
     * ignored.
     */
    override fun trackExpired(
        internal: AdapterInternalInfo.Internal,
        expirationInfo: AdapterExpirationInfo,
    ) {
        XMediatorLogger.info(ExpirationLogTag.tag) {
            trackExpiredMessage(internal, expirationInfo)
        }
        val expirationInfoReason = expirationInfo.reason
        when (expirationInfoReason) {
            is ExpirationReason.BlockedByAdQuality -> {
                // Building the context and sending the event run asynchronously, so this method
                // returns before the event is tracked.
                scope.launch {
                    val sessionId = internal.adLifecycle.session.id
                    val context = trackGracePeriodContext(
                        1,
                        configProvider,
                        expirationInfo,
                        qualityRepository,
                        sessionId,
                        internal
                    )
                    eventSink.trackApplied(context)
                }
            }
            else -> XMediatorLogger.info(ExpirationLogTag.tag) {
                unknownReasonMessage(
                    expirationInfo
                )
            }
        }
    }

    companion object {
        private fun unknownReasonMessage(expirationInfo: AdapterExpirationInfo) = "Unknown expiration reason: ${expirationInfo.reason}. Won't track event."
        private fun trackExpiredMessage(internal: AdapterInternalInfo.Internal, expirationInfo: AdapterExpirationInfo) = "trackExpired for lifecycleId: ${internal.adLifecycle.id} - $expirationInfo"
    }
}
