package com.weldedor.android.xmediator.core.internal

/** Retry backoff for ad loads: exponential ([RetryConfig]) or none ([DisabledBackoff]). */
interface BackoffPolicy
