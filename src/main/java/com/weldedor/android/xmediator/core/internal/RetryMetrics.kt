package com.weldedor.android.xmediator.core.internal

/** Retry activity of an ad format's repository: activations, waits, longest delay and resets. */
internal data class RetryMetrics(
    val activations: Long,
    val waitTotalMillis: Long,
    val waitWhileEmptyMillis: Long,
    val delayMaxMillis: Long?,
    val resets: Long,
)
