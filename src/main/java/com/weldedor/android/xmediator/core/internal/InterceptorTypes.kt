/*
 * Maps an interceptor class to the ordinal of a matching InterceptorIdHolder entry; any class not
 * listed logs a warning and gets the ordinal of the LowestPriority entry.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.helperLogCategory
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.reflect.KClass

internal object InterceptorTypes {

    /**
     * Matching is by exact KClass equality, so a subclass of a listed interceptor is not matched
     * and takes the else branch.
     */
    internal fun interceptorTypeOrdinal(interceptorClass: KClass<*>): Int = when (interceptorClass) {
        ErrorLoggingInterceptor::class -> {
            InterceptorIdHolder.ResponseErrorLogger
        }

        CircuitBreakerInterceptor::class -> {
            InterceptorIdHolder.CircuitBreaker
        }

        HostSwitchingInterceptor::class -> {
            InterceptorIdHolder.HostSupplier
        }

        GzipRequestInterceptor::class -> {
            InterceptorIdHolder.GzipRequest
        }

        PacingInterceptor::class -> {
            InterceptorIdHolder.Pacing
        }

        TraceHeadersInterceptor::class -> {
            InterceptorIdHolder.Header
        }

        SettingsFetchedEvent::class -> {
            InterceptorIdHolder.SettingsResultHeader
        }

        RoundTripLatencyInterceptor::class -> {
            InterceptorIdHolder.RoundTripLatency
        }

        else -> {
            XMediatorLogger.warning(helperLogCategory) { unknownInterceptorMessage(interceptorClass) }
            InterceptorIdHolder.LowestPriority
        }
    }.ordinal

    internal fun unknownInterceptorMessage(interceptorClass: KClass<*>) =
        "Adding unknown interceptor: $interceptorClass"
}
