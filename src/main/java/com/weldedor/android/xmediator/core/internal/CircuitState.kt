package com.weldedor.android.xmediator.core.internal

/** State of the global circuit breaker: calls pass when Closed, are refused when Open, and one trial call decides when HalfOpen. */
internal enum class CircuitState { Closed, Open, HalfOpen }
