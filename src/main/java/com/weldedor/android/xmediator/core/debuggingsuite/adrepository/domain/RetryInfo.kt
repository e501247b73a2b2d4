package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain

// retry info
data class RetryInfo(val initialDelayMillis: Long, val base: Int, val limit: Int)
