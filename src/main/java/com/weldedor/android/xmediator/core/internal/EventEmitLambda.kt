package com.weldedor.android.xmediator.core.internal

class EventEmitLambda(
    private val hub: ErrorReportStore2,
    private val payload: InitRequest2,
) {
    /**
     * Every invocation posts the same payload again; nothing is cached between calls.
     */
    suspend operator fun invoke() = hub.api.postError(payload)
}
