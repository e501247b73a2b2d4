/*
 * Declaration order is the chain order, so an entry added in the middle moves every interceptor
 * listed after it.
 */
package com.weldedor.android.xmediator.core.internal

/** Priority of each known interceptor in the OrderedInterceptor chain, first to last. */
internal enum class InterceptorIdHolder {
    HostSupplier,
    Header,
    SettingsResultHeader,
    Pacing,
    CircuitBreaker,
    GzipRequest,
    RoundTripLatency,
    ResponseErrorLogger,
    LowestPriority,
}
