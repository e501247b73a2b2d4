package com.weldedor.android.xmediator.core.internal

/**
 * Process-wide defaults that init replaces; here the timeouts, whose pacing sleep PacingInterceptor
 * applies. AdTypeConfigProvider holds the same defaults (retryPolicy) and the rest of them.
 */
internal object EventDefaults {
    @Volatile
    var config = InitParams(5000L, 5000L, 10000L)
}
