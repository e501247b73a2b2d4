/*
 * Invoking it suspends while posting the stored payload through hub.errorReportApi.postError.
 */
package com.weldedor.android.xmediator.core.internal

internal class EventEmitLambda(
    private val hub: ErrorReportStore2,
    private val payload: EventPayload2,
) {
    suspend operator fun invoke() = hub.errorReportApi.postError(payload)
}
