package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InitResult

/**
 * Successful initialization with fallback strategy.
 */
internal data class SuccessfulInitialization(
    val result: InitResult.Success,
    val fallbackStrategy: FallbackStrategy,
)
